package divview

/** The view context that layout items are built for. */
class DivViewContext
