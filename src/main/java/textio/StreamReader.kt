package textio

typealias StreamReader = java.io.InputStreamReader
