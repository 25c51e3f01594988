package appupdate

/** The registry of app-update listeners. */
class UpdateRegistry
