package com.ralribex.videostatusmakerwithphoto;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import templateserver.TemplateServer;

/** Starts the template-server stand-in once, on this machine, with two templates made by ffmpeg. */
public final class Templates {
    /**
     * Shared by all tests in this JVM; started only once.
     */
    private static HttpServer server;

    /** Points the app's server setting at the stand-in and returns the setting's value. */
    public static String useServer() throws Exception {
        // Needs bash and ffmpeg. If the script fails, server stays null and the next call tries
        // again.
        if (server == null) {
            File root = new File("target/templates");
            String folder = RuntimeEnvironment.getApplication().getString(R.string.onlinefolder);
            Process make = new ProcessBuilder("bash", "stubs/server/make-templates.sh", root.getPath(), folder).inheritIO().start();
            if (make.waitFor() != 0) {
                throw new IllegalStateException("make-templates.sh failed");
            }
            // Port 0 lets the system choose a free port; the URL reads it back.
            server = TemplateServer.start(root, 0);
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/getvideostatusfortest.php";
        // commit() writes synchronously, so the setting is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("server_url", url).commit();
        return url;
    }
}
