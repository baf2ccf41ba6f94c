// Stand-in for an ELM327 OBD-II Bluetooth adapter, a device that is not here. Under Robolectric it
// pairs as a bonded device and answers at the far end of the RFCOMM socket the app opens: ATZ with
// its version, other AT commands with OK, each OBD request with the car's answer its caller set,
// and anything else with NO DATA; set out of range, it lets no socket connect. It holds no car data
// of its own.
package elm327;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public class Elm327Adapter {
    public static final String ADDRESS = "00:1D:A5:68:98:8B";
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Every request the adapter has read, spaces removed and upper case, oldest first. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** When set, the adapter is out of range: a socket's connect fails and nothing answers. */
    public static volatile boolean outOfRange;

    /** Turns Bluetooth on and leaves this adapter, under the given name, as the one paired device. */
    public static BluetoothDevice pair(String name) {
        answers.clear();
        received.clear();
        outOfRange = false;
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice device = bluetooth.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** Sets the car's answer to a request, both as the ELM327 shows them, e.g. "010C", "410C1AF8". */
    public static void answer(String request, String response) {
        answers.put(normal(request), response);
    }

    private static String normal(String request) {
        return request.replace(" ", "").toUpperCase();
    }

    static String reply(String request) {
        if (request.equals("ATZ")) return "ELM327 v1.5";
        if (request.startsWith("AT")) return "OK";
        String response = answers.get(request);
        return response == null ? "NO DATA" : response;
    }

    /** Reads each request up to its carriage return and writes the reply, for as long as the socket lives. */
    static void serve(InputStream requests, OutputStream replies) {
        try {
            StringBuilder request = new StringBuilder();
            for (int c = requests.read(); c != -1; c = requests.read()) {
                if (c != '\r') {
                    request.append((char) c);
                    continue;
                }
                String command = normal(request.toString());
                request.setLength(0);
                received.add(command);
                replies.write((reply(command) + "\r\r>").getBytes());
                replies.flush();
            }
        } catch (IOException closed) {
            // The socket was closed: the adapter is done.
        }
    }

    /** Opens a new RFCOMM socket, with its own pipes, on each call and serves it from a thread of its own. */
    @Implements(BluetoothDevice.class)
    public static class ShadowDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            final InputStream requests = shadowOf(socket).getOutputStreamSink();
            final OutputStream replies = shadowOf(socket).getInputStreamFeeder();
            if (outOfRange) {
                // Robolectric's socket throws the set exception from connect once it is closed.
                shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout"));
                socket.close();
                replies.close();
                return socket;
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(requests, replies);
                }
            }, "ELM327");
            thread.setDaemon(true);
            thread.start();
            return socket;
        }
    }
}
