package p.haeg.adsdk

/** Tells whether an ad network's class is in the app, so its code is only touched when it is. */
object ClassAvailability {
    fun isClassAvailable(className: String): Boolean = try {
        Class.forName(className, false, ClassAvailability::class.java.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    } catch (e: LinkageError) {
        false
    }

    /** Runs the block, logging what it throws. */
    fun runSafely(block: () -> Unit) {
        BackgroundRunner.runSafely(block)
    }
}
