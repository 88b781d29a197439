/*
 * Stand-in for the Wi-Fi camera, a device that can't be had here. It answers the app's 20-byte
 * commands on UDP port 60034 and sends the JPEG files named on its command line, over and over,
 * as the picture stream (one datagram a frame) to port 46891 of whoever sent the last command.
 *
 *   java stubs/camera/Camera.java [--no-card] [--card-full] [--no-authority] frame.jpg...
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

public class Camera {
	static final int COMMAND_PORT = 60034, STREAM_PORT = 46891;

	static volatile InetAddress phone = null;
	static int resolution = 0, fps = 25, light = 0, recording = 0;
	static int authority = 1, card = 1, cardNotFull = 1;

	public static void main(String[] args) throws Exception {
		List<byte[]> frames = new ArrayList<byte[]>();
		for (String arg : args) {
			if (arg.equals("--no-card")) {
				card = 0;
			} else if (arg.equals("--card-full")) {
				cardNotFull = 0;
			} else if (arg.equals("--no-authority")) {
				authority = 0;
			} else {
				frames.add(Files.readAllBytes(Paths.get(arg)));
			}
		}
		DatagramSocket commands = new DatagramSocket(COMMAND_PORT);
		Thread stream = new Thread(() -> sendFrames(frames));
		stream.setDaemon(true);
		stream.start();
		System.out.println("camera ready on UDP " + COMMAND_PORT);
		byte[] buffer = new byte[20];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			commands.receive(packet);
			phone = packet.getAddress();
			byte[] reply = answer(packet.getData(), packet.getLength());
			if (reply != null) {
				commands.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			}
		}
	}

	/** The reply to one command, its sequence byte echoed at [19], or null for an unknown one. */
	static byte[] answer(byte[] command, int length) {
		if (length < 20) {
			return null;
		}
		String text = new String(command, 0, 19, StandardCharsets.ISO_8859_1);
		byte[] reply;
		if (text.startsWith("get_param")) {
			reply = "param:_____________".getBytes(StandardCharsets.ISO_8859_1);
			reply = Arrays.copyOf(reply, 20);
			reply[6] = (byte) resolution;
			reply[7] = (byte) fps;
			reply[14] = (byte) recording;
			reply[15] = (byte) authority;
			reply[16] = (byte) card;
			reply[17] = (byte) cardNotFull;
		} else if (text.startsWith("set_param:")) {
			resolution = command[10];
			fps = command[11];
			light = command[12];
			System.out.println("set_param resolution " + resolution + " fps " + fps + " led " + light);
			reply = ok("set_param________ok");
		} else if (text.startsWith("sp__")) {
			System.out.println("snap " + text.substring(4));
			reply = ok("snap_photo_______ok");
		} else if (text.startsWith("recv")) {
			recording = 1;
			System.out.println("record " + text.substring(4));
			reply = ok("set_start_rec____ok");
		} else if (text.startsWith("set_stop__rec")) {
			recording = 0;
			System.out.println("stop record");
			reply = ok("set_stop__rec____ok");
		} else {
			return null;
		}
		reply[19] = command[19];
		return reply;
	}

	static byte[] ok(String text) {
		return Arrays.copyOf(text.getBytes(StandardCharsets.ISO_8859_1), 20);
	}

	static void sendFrames(List<byte[]> frames) {
		try (DatagramSocket out = new DatagramSocket()) {
			for (int i = 0; !frames.isEmpty(); i = (i + 1) % frames.size()) {
				Thread.sleep(100);
				if (phone != null) {
					byte[] frame = frames.get(i);
					out.send(new DatagramPacket(frame, frame.length, phone, STREAM_PORT));
				}
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}
}
