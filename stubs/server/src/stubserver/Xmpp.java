/*
 * Part of the backend replacement (see StubServer): the other version's chat server, which can't
 * be had, is Debian's prosody run with stubs/xmpp/prosody.cfg.lua on 127.0.0.1:5222 for the domain
 * im.example. It starts once per JVM on a fresh data folder (target/xmpp, its log and pid there
 * too) and stops when the JVM exits. Each member has an account whose name and password are its id, as the
 * app logs in (login(jid, jid)).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

final class Xmpp {
    static final String DOMAIN = "im.example";
    private static final int PORT = 5222;
    private static final File CONFIG = new File("stubs/xmpp/prosody.cfg.lua").getAbsoluteFile();
    private static final File DATA = new File("target/xmpp").getAbsoluteFile();
    private static Process prosody;

    /** Starts prosody unless it runs already, and waits until it takes connections. */
    static synchronized void start() throws IOException {
        if (prosody != null) {
            return;
        }
        stopLeftOver();
        if (listening()) {
            throw new IOException("port " + PORT + " is taken: stop the XMPP server that holds it");
        }
        delete(DATA);
        DATA.mkdirs();
        prosody = command("prosody", "--config", CONFIG.getPath(), "-F").start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            prosody.destroy();
            try {
                prosody.waitFor(10, TimeUnit.SECONDS); // the port is free again for the next run
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }));
        long end = System.currentTimeMillis() + 15000;
        while (!listening()) {
            if (!prosody.isAlive() || System.currentTimeMillis() > end) {
                throw new IOException("prosody did not start, see " + new File(DATA, "prosody.log"));
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    /** Stops the prosody of this configuration that an earlier JVM, ended abruptly, left running. */
    private static void stopLeftOver() throws IOException {
        File pid = new File(DATA, "prosody.pid");
        if (pid.isFile()) {
            ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pid.toPath())).trim()))
                    .filter(p -> p.info().commandLine().orElse("").contains(CONFIG.getPath()))
                    .ifPresent(p -> {
                        p.destroy();
                        p.onExit().join();
                    });
        }
    }

    /** Makes the member's account (name and password: its id). */
    static void register(String id) {
        try {
            Process p = command("prosodyctl", "--config", CONFIG.getPath(), "register", id, DOMAIN, id).start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("prosodyctl register " + id + " failed");
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ProcessBuilder command(String... command) {
        ProcessBuilder b = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(DATA, "prosody.log")));
        b.environment().put("JIAYU_XMPP_DATA", DATA.getPath());
        return b;
    }

    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
