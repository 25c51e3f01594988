package playcore

/** Gives the instance it stands for. */
interface InstanceProvider {
    fun provide(): Any?
}
