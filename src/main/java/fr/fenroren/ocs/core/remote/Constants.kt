package fr.fenroren.ocs.core.remote

/**
 * Production [String] base url.
 */
const val API_BASE_URL_PROD = "https://api.service.example"

/**
 * Preproduction [String] base url.
 */
const val API_BASE_URL_PREPROD = "https://api-preprod.service.example"

/**
 * Date format used in http request
 */
const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz"

/**
 * Production [String] api url.
 */
const val ORANGE_PROFILES_BASE_URL_PROD = "https://profiles.provider.example"

/**
 * Preproduction [String] api url.
 */
const val ORANGE_PROFILES_BASE_URL_PREPROD = "https://profiles-preprod.provider.example"
