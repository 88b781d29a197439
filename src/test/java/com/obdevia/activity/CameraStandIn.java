/*
 * Launches stubs/camera/Camera.java in its own JVM with the given flags, followed by the paths of
 * two generated 64x48 JPEG frames. Every line it prints is collected on a daemon thread, so tests
 * can poll said() for lines such as "camera ready". start blocks until that line appears, and stop
 * ends the process. field reads private fields of the app's objects by reflection.
 */
package com.obdevia.activity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** Runs stubs/camera/Camera.java as its own process, streaming two small JPEG frames. */
class CameraStandIn {

	private final Process process;
	/**
	 * The reader thread writes this list while tests read it; a copy-on-write list lets said
	 * iterate it without locking and without a ConcurrentModificationException.
	 */
	private final List<String> output = new CopyOnWriteArrayList<String>();

	private CameraStandIn(Process process) {
		this.process = process;
	}

	static CameraStandIn start(String... flags) throws Exception {
		File dir = new File("target/frames");
		dir.mkdirs();
		List<String> command = new java.util.ArrayList<String>(List.of(
				System.getProperty("java.home") + "/bin/java", "stubs/camera/Camera.java"));
		command.addAll(List.of(flags));
		for (Color colour : new Color[] { Color.RED, Color.BLUE }) {
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			image.getGraphics().setColor(colour);
			image.getGraphics().fillRect(0, 0, 64, 48);
			// Each frame is named after its colour's RGB int, so the two files differ and later
			// runs overwrite them.
			File frame = new File(dir, colour.getRGB() + ".jpg");
			ImageIO.write(image, "jpg", frame);
			command.add(frame.getPath());
		}
		// Merging stderr into stdout lets one reader thread capture everything the process prints,
		// including errors shown when it fails to start.
		CameraStandIn camera = new CameraStandIn(new ProcessBuilder(command).redirectErrorStream(true).start());
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(camera.process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					camera.output.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Waits up to 30 seconds, checking every 50 ms, and fails early with everything printed so
		// far if the process exits.
		long end = System.currentTimeMillis() + 30000;
		while (!camera.said("camera ready")) {
			if (System.currentTimeMillis() > end || !camera.process.isAlive()) {
				throw new IllegalStateException("camera did not start: " + camera.output);
			}
			Thread.sleep(50);
		}
		return camera;
	}

	/**
	 * Matches by prefix only: said("stop") matches the line "stop record", but said("record") does
	 * not.
	 */
	boolean said(String start) {
		for (String line : output) {
			if (line.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	void stop() throws InterruptedException {
		process.destroy();
		// Waiting means the next test's camera starts only after this process has ended.
		process.waitFor();
	}

	/**
	 * Looks only at fields declared on the object's own class, not inherited ones; a missing field
	 * becomes an AssertionError, so the test fails.
	 */
	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
