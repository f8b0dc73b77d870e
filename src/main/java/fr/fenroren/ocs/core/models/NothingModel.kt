package fr.fenroren.ocs.core.models

// Dummy class
class NothingModel
