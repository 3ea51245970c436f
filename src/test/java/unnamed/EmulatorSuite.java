/*
 * Runs each compiled test class as one parameter of a JUnit run. For every class it starts a
 * separate JVM running MicroEmulator headless, with a temporary JAD that names the class, a fresh
 * home directory, and the suite's one local server as its HTTP proxy. It reads the child's merged
 * output until an "EMU-DONE " line, collecting "EMU-FAIL" lines with their stack frames, and
 * passes only when the reported code is "0".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import stubs.ReplacementServer;

/**
 * Runs each *Test class inside MicroEmulator's headless runtime (one emulator JVM a class, fresh RMS), with the
 * replacement web server on 127.0.0.1 as the emulator's http proxy. -Demu.test=ATest,BTest picks classes.
 */
@RunWith(Parameterized.class)
public class EmulatorSuite {
	/**
	 * Build output root, "target" unless build.dir is set; test classes are listed from it, and
	 * the stub jar and the emulator's application class path are taken from it.
	 */
	private static final String BUILD = System.getProperty("build.dir", "target");
	/**
	 * Shared by every parameter run: started once before the first class, stopped after the last,
	 * and its port is handed to each child as both proxy port and stub.port.
	 */
	private static ReplacementServer server;
	private final String testClass;

	public EmulatorSuite(String testClass) {
		this.testClass = testClass;
	}

	@Parameters(name = "{0}")
	public static List<Object[]> classes() {
		List<Object[]> out = new ArrayList<Object[]>();
		String[] names = new File(BUILD, "test-classes/unnamed").list();
		Arrays.sort(names);
		// With emu.test unset, "".split(",") gives [""], so an empty first entry selects every
		// *Test class; "-Demu.test=ATest" keeps only ATest.class.
		List<String> only = Arrays.asList(System.getProperty("emu.test", "").split(","));
		for (String n : names) {
			if (n.endsWith("Test.class") && (only.get(0).isEmpty() || only.contains(n.replace(".class", "")))) {
				// Strips the 6 characters of ".class": "FormsTest.class" gives
				// "unnamed.FormsTest".
				out.add(new Object[] {"unnamed." + n.substring(0, n.length() - 6)});
			}
		}
		return out;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = ReplacementServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Emulator class path: the emulator, JUnit, JSR-75 and the stand-ins, not the API-only jars or the app. */
	static String hostClassPath() {
		StringBuilder cp = new StringBuilder();
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
			// Only jars pass, so class directories are dropped and the app and tests reach the
			// emulator through --appclasspath instead.
			if (e.endsWith(".jar") && !e.contains("cldcapi") && !e.contains("midpapi") && !e.contains("surefire")) {
				cp.append(e).append(File.pathSeparator);
			}
		}
		File[] stubJars = new File(BUILD).listFiles((d, n) -> n.endsWith("-stubs.jar"));
		return cp.append(stubJars[0].getPath()).toString();
	}

	@Test
	public void runInEmulator() throws Exception {
		File jad = File.createTempFile("test", ".jad");
		jad.deleteOnExit();
		// trim() drops the JAD's trailing newline so the appended Test-Class line starts on a line
		// of its own.
		String props = new String(Files.readAllBytes(new File("src/main/jad/tripdiary.jad").toPath()), "UTF-8");
		try (FileWriter w = new FileWriter(jad)) {
			w.write(props.trim() + "\nTest-Class: " + testClass + "\n");
		}
		// A new home per class; it is both user.home and HOME of the child, so the emulator's file
		// system and the sound setup stay separate between runs.
		File home = Files.createTempDirectory("emuhome").toFile();
		// the JSR-75 root file:///photos/ of fileconn.dir.photos
		new File(home, ".microemulator/filesystem/photos").mkdirs();
		String port = String.valueOf(server.getPort());
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + port,
				"-Dstub.port=" + port, "-Dfileconn.dir.photos=file:///photos/",
				"-Duser.home=" + home.getPath(), "-cp", hostClassPath(), "org.microemu.app.Headless",
				"--rms", "memory", "--resizableDevice", "240", "320", "--impl", "org.microemu.cldc.file.FileSystem",
				"--appclasspath", BUILD + "/classes" + File.pathSeparator + BUILD + "/test-classes",
				"--propertiesjad", jad.getPath(), "unnamed.TestMidlet").redirectErrorStream(true);
		// sound device: an ALSA file sink, each sound played is written whole to <home>/out.wav
		Files.write(new File(home, ".asoundrc").toPath(), ("pcm.!default { type file; slave.pcm \"null\"; file \""
				+ home.getPath() + "/out.wav\"; format \"wav\" }\n").getBytes("UTF-8"));
		// ALSA finds .asoundrc through HOME, so the sound output goes to this run's out.wav.
		pb.environment().put("HOME", home.getPath());
		Process p = pb.start();
		// After 300 s the child is killed, its output ends, readLine returns null, and done stays
		// null, so a hung test fails instead of blocking.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(300000);
				p.destroyForcibly();
			} catch (InterruptedException e) {
			}
		});
		watchdog.setDaemon(true);
		watchdog.start();
		String done = null;
		StringBuilder log = new StringBuilder(), fails = new StringBuilder();
		boolean inFail = false;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
			// Stops at the first EMU-DONE line or at end of output; anything after DONE is not
			// read.
			for (String line; done == null && (line = r.readLine()) != null;) {
				log.append(line).append('\n');
				// A fail block opens on an "EMU-FAIL" line and goes on while lines start with a
				// tab and "at "; any other line closes it.
				inFail = line.startsWith("EMU-FAIL") || (inFail && line.startsWith("\tat "));
				if (inFail) {
					fails.append(line).append('\n');
				}
				if (line.startsWith("EMU-DONE ")) {
					// "EMU-DONE " is 9 characters long: "EMU-DONE 0" leaves "0".
					done = line.substring(9);
				}
			}
		} finally {
			// The child is killed even after a normal DONE, then given up to 10 s to exit.
			p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
		// the emulator logs each class it loads: its failures and the tail of its output tell enough
		String tail = log.substring(Math.max(0, log.length() - 20000));
		// done is null when output ended without a DONE line; the message then carries the fail
		// lines and up to the last 20000 characters.
		assertEquals(testClass + " in the emulator:\n" + fails + "...\n" + tail, "0", done);
	}
}
