/*
 * Declares an empty abstract base class with no members or behavior.
 */
package fr.fenroren.ocs.core.locale.entities

abstract class AbstractEntity
