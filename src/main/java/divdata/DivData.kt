package divdata

/** A layout description: its items, where an item that is itself a DivData is a container of items. */
class DivData(val items: List<Any>)
