package app.landscape.hud

/** The header's location button and the header it sits in, under HeaderLocationController's names. */
typealias LocationButton = HeaderLocationButton

typealias LocationHeader = ActionButtons
