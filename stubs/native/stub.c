/*
 * Stand-in for the native half of the voice changer: the tuning screens call System.loadLibrary("soundtouch")
 * and System.loadLibrary("soundstretch"), and the build compiles this file into libsoundtouch.so and
 * libsoundstretch.so so that those calls succeed. The pitch-shift work itself is done by the Java replacement
 * org.tecunhuman.AndroidJNI (stubs/java), so nothing here is called.
 */
int voice_changer_stub(void)
{
	return 0;
}
