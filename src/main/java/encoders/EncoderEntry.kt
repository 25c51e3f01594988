package encoders

import encoding.ResultEncoder

/** An encoder registered for a resource class. */
class EncoderEntry(val resourceClass: Class<*>, val encoder: ResultEncoder)
