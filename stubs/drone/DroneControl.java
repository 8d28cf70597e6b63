/*
 * Stands in for the drone (a device that is not rebuilt): plain stand-in, part of the drone
 * stand-in program (see DroneStandIn). Its control input: what a drone does on its own, which the
 * phone shell's "drone" command asks for. One command a UDP datagram to 127.0.0.1 (--control-port),
 * answered with one line:
 *   usb [FREE_MB]     a USB disk put into the drone (it backs its media up onto it)
 *   battery PERCENT   the battery run down (or up) to that level
 *   off / on          the drone switched off, and on again
 *   gimbal 4k|10x|30x|ir|o2  another camera gimbal mounted (its type byte as the drone reports it)
 *   model byrdt|5.8g|plus|gek|5.8g-binocular  the drone of another model (its heartbeat's type byte)
 */
package drone;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DroneControl {

    /** The model names, at the index of their type byte. */
    private static final java.util.List<String> MODELS = java.util.Arrays.asList("5.8g", "plus", "gek", "5.8g-binocular", "byrdt");
    private final DroneStandIn drone;
    private final DatagramSocket socket;

    public DroneControl(DroneStandIn drone, int port) throws IOException {
        this.drone = drone;
        this.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public void start() {
        Thread t = new Thread(this::readLoop, "drone-control");
        t.setDaemon(true);
        t.start();
    }

    private void readLoop() {
        byte[] buf = new byte[256];
        while (!socket.isClosed()) {
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(dp);
                String line = new String(dp.getData(), dp.getOffset(), dp.getLength(), StandardCharsets.UTF_8);
                byte[] reply = command(line).getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, dp.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    String command(String line) throws IOException {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "usb":
                    drone.insertUsbDisk(w.length > 1 ? Integer.parseInt(w[1]) : 16000);
                    drone.note("control: USB disk put in");
                    return "drone: USB disk put in";
                case "battery":
                    int p = Math.max(0, Math.min(100, Integer.parseInt(w[1])));
                    synchronized (drone.getState()) {
                        drone.getState().power = (byte) p;
                    }
                    drone.note("control: battery at " + p + "%");
                    return "drone: battery at " + p + "%";
                case "off":
                    drone.stop();
                    drone.note("control: switched off");
                    return "drone: off";
                case "on":
                    drone.start();
                    drone.note("control: switched on");
                    return "drone: on";
                case "gimbal":
                    byte type;
                    switch (w[1].toLowerCase()) {
                        case "4k": type = 0x03; break;
                        case "10x": type = 0x06; break;
                        case "30x": type = 0x0B; break;
                        case "ir": type = 0x0A; break;
                        case "o2": type = 0x09; break;
                        default: throw new IllegalArgumentException(w[1]);
                    }
                    synchronized (drone.getState()) {
                        drone.getState().gimbalType = type;
                    }
                    drone.note("control: " + w[1] + " gimbal mounted");
                    return "drone: " + w[1] + " gimbal mounted";
                case "model":
                    byte model = (byte) MODELS.indexOf(w[1].toLowerCase());
                    if (model < 0) break;
                    synchronized (drone.getState()) {
                        drone.getState().model = model;
                    }
                    drone.note("control: model " + w[1]);
                    return "drone: model " + w[1];
                default:
                    break;
            }
        } catch (RuntimeException e) {
            // a missing or bad number: the usage below
        }
        return "drone commands: usb [FREE_MB] | battery PERCENT | off | on | gimbal 4k|10x|30x|ir|o2"
                + " | model byrdt|5.8g|plus|gek|5.8g-binocular";
    }
}
