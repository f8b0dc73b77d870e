package fr.fenroren.ocs.core.repositories.converters.contents

import fr.fenroren.ocs.core.models.contents.ContentMetaData

class ContentMetaDataConverter {

    fun convertListsToContentMetaData(descriptionMultiLists: List<List<String?>>?): ContentMetaData {
        val strings = mutableListOf<String>()

        // The first list is skipped; if descriptionMultiLists is null or has less than two elements, falls back to a single empty list
        val diffusionList =
            if (descriptionMultiLists != null && descriptionMultiLists.size > 1) {
                descriptionMultiLists.subList(1, descriptionMultiLists.size)
            } else {
                listOf(emptyList())
            }

        // The remaining lists are flattened in order, with null becoming "". For
        // [[x],[b,null],[c]] the strings are b, "", c.
        for (value in diffusionList) {
            for (data in value) {
                strings.add(data ?: "")
            }
        }
        // Only the first five strings are used. Extra strings are dropped and missing ones become
        // "", so the example gives b, "", c, "", "".
        return ContentMetaData(
            if (strings.size >= 1) strings[0] else "",
            if (strings.size >= 2) strings[1] else "",
            if (strings.size >= 3) strings[2] else "",
            if (strings.size >= 4) strings[3] else "",
            if (strings.size >= 5) strings[4] else ""
        )
    }
}
