package encoding

/** Writes a decoded resource of one class. */
interface ResultEncoder
