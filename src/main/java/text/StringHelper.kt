/*
 * Joins two or three strings in order, with no separator.
 */
package text

object StringHelper {
    @JvmStatic
    fun concat(first: String, second: String) = first + second

    @JvmStatic
    fun concatThree(first: String, second: String, third: String) = first + second + third
}
