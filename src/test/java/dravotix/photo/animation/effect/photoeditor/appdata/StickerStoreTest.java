/*
 * Tests drive StickerStoreActivity against a local HTTP server that serves packs from a temporary
 * folder, each pack a zip plus a PNG thumbnail. pack writes those files, open waits until the
 * store's loading dialog is hidden, and download sets the adapter's private unlocked flag before
 * tapping a row and confirming. The tests check listing, a full download and the result it
 * returns, the premium gate, and an unreachable server. They also check a cancelled download, a
 * cut-short one, a name that would unzip outside the sticker root, and the view shown when every
 * pack is already present. Packs count as downloaded when a folder of their name exists under the
 * sticker directory, so files written by one step change what later opens list.
 */
package dravotix.photo.animation.effect.photoeditor.appdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dravotix.photo.animation.effect.photoeditor.appdata.Activity.StickerStoreActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.LoadingDialogFragment;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.LogoAssets;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import slideshow.app.main.core.base.ui.adapter.StickerDownloadAdapter;
import slideshow.app.main.core.base.ui.sticker.StickerItem;
import com.sun.net.httpserver.HttpServer;
import sticker.server.StickerServer;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/** The sticker store lists the server's packs not yet downloaded and downloads one behind the premium gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerStoreTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File packs;
    private HttpServer server;
    private String stickerDir;
    private File downloadDir;

    @Before
    public void serve() throws Exception {
        packs = temp.newFolder("packs");
        int port;
        // Binding to port 0 gets a free port from the system; the socket is closed so the server
        // can bind it next.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = StickerServer.start(packs, port);
        // The app reads its base URL from this static field, which points every store request at
        // the local server.
        MyApplication.apiBaseUrl = "http://127.0.0.1:" + port + "/";
        // The sticker directory is used as a path prefix by string concatenation, so pack folders
        // are stickerDir plus the pack name.
        stickerDir = LogoAssets.getStickerDir(RuntimeEnvironment.getApplication());
        downloadDir = new File(LogoAssets.getDownloadDir(RuntimeEnvironment.getApplication()));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** name.zip holding thumb.png, s1.png and s2.png (s2 with extra bytes when given), and name.png as its thumbnail. */
    private void pack(String name, int color, byte[] extra) throws Exception {
        Files.write(new File(packs, name + ".png").toPath(), png(color));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packs, name + ".zip")))) {
            for (String entry : new String[] {"thumb.png", "s1.png", "s2.png"}) {
                zip.putNextEntry(new ZipEntry(entry));
                // Adding the entry name's second character gives each entry its own bytes:
                // thumb.png gets color + 'h', which the download check compares against.
                zip.write(png(color + entry.charAt(1)));
                // Extra bytes follow the PNG data in s2.png only, to make the archive as large as
                // the caller needs.
                if (extra != null && entry.equals("s2.png")) {
                    zip.write(extra);
                }
            }
        }
    }

    /**
     * 100 ms of looper time lets posted list and thumbnail work run.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static StickerStoreActivity open() throws Exception {
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        // The loading dialog hides once the pack list request has ended, whether it succeeded or
        // failed.
        TestMedia.idleUntil(10000, () -> !store.progressDialog.isShowing());
        settle();
        return store;
    }

    private static View row(StickerStoreActivity store, int position) {
        return ((RecyclerView) store.findViewById(R.id.storeRecyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row and answers Yes to "Download this sticker pack?", after setting the adapter's premium flag. */
    private static void download(StickerStoreActivity store, int position, boolean unlocked) throws Exception {
        // The premium state is forced through the adapter's private field, so the test does not
        // depend on a real purchase check.
        Field field = StickerDownloadAdapter.class.getDeclaredField("unlocked");
        field.setAccessible(true);
        field.setBoolean(store.stickerAdapter, unlocked);
        row(store, position).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
    }

    @Test
    public void listsPacksAndDownloadsOneWhenUnlocked() throws Exception {
        pack("alpha", 0xFFE53935, null);
        pack("beta", 0xFF1E88E5, null);
        StickerStoreActivity store = open();
        assertEquals(2, store.stickerAdapter.getItemCount());
        assertEquals(View.GONE, store.findViewById(R.id.nodatafound).getVisibility());
        // Thumbnails load after the list appears, so the test polls until the second row's image
        // is set.
        TestMedia.idleUntil(10000, () -> ((ImageView) row(store, 1).findViewById(R.id.effectItem)).getDrawable() != null);
        assertEquals("alpha", ((TextView) row(store, 0).findViewById(R.id.stickerName)).getText().toString());
        assertEquals("beta", ((TextView) row(store, 1).findViewById(R.id.stickerName)).getText().toString());

        download(store, 0, true);
        // On a finished download the store sets its result and finishes, so isFinishing marks the
        // end.
        TestMedia.idleUntil(20000, store::isFinishing);
        assertEquals("Downloading Pack...(100%)", store.stickerAdapter.progressText.getText().toString());
        assertFalse(store.stickerAdapter.progressDialog.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertEquals("alpha", shadowOf(store).getResultIntent().getStringExtra("result"));
        File folder = new File(stickerDir + "alpha");
        assertArrayEquals(png(0xFFE53935 + 'h'), Files.readAllBytes(new File(folder, "thumb.png").toPath()));
        assertTrue(new File(folder, "s1.png").isFile() && new File(folder, "s2.png").isFile());
        // The download directory is left empty: the zip is removed once extracted.
        assertEquals(0, downloadDir.list().length);

        // Reopened: only the pack not yet downloaded; locked, Yes shows the premium dialog and downloads nothing.
        StickerStoreActivity again = open();
        // Alpha now has its folder, so only beta is listed.
        assertEquals(1, again.stickerAdapter.getItemCount());
        assertEquals("beta", again.stickerAdapter.items.get(0).getName());
        download(again, 0, false);
        settle();
        DialogFragment premium = (DialogFragment) again.getFragmentManager().findFragmentByTag("");
        assertTrue(premium instanceof LoadingDialogFragment);
        assertTrue(premium.getDialog().isShowing());
        // A locked Yes opens no progress dialog, so no download starts.
        assertNull(again.stickerAdapter.progressDialog);
        assertFalse(again.isFinishing());
        assertFalse(new File(stickerDir + "beta").exists());
        assertEquals(0, downloadDir.list().length);

        // Server gone: the toast and the no-data view.
        server.stop(0);
        StickerStoreActivity offline = open();
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.nodatafound).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.storeRecyclerview).getVisibility());
        // With the request failed no adapter is made, and the no-data view replaces the list.
        assertNull(offline.stickerAdapter);
    }

    @Test
    public void cancelRemovesThePartNamesOutsideTheRootAreRefusedAndNoneLeftShowsNoData() throws Exception {
        // 4 << 20 bytes is 4 MiB of seeded random data; it barely compresses, so the download runs
        // long enough to be cancelled mid-way.
        byte[] noise = new byte[4 << 20];
        new Random(1).nextBytes(noise);
        pack("big", 0xFF43A047, noise);
        pack("small", 0xFF8E24AA, null);
        StickerStoreActivity store = open();
        StickerDownloadAdapter adapter = store.stickerAdapter;

        // Cancel while downloading: the part is removed, nothing extracted, the store stays.
        download(store, 0, true);
        // The progress dialog opens as soon as Yes is tapped, before any data arrives.
        assertTrue(adapter.progressDialog.isShowing());
        adapter.progressDialog.findViewById(R.id.bt_cancel).performClick();
        // The test polls the adapter's downloadActive flag after the cancel tap.
        TestMedia.idleUntil(20000, () -> adapter.downloadActive);
        assertFalse(adapter.progressDialog.isShowing());
        assertEquals(0, downloadDir.list().length);
        assertFalse(new File(stickerDir + "big").exists());
        assertFalse(store.isFinishing());

        // A download cut short: the part is removed, nothing extracted, the store stays.
        byte[] zip = Files.readAllBytes(new File(packs, "big.zip").toPath());
        ServerSocket cut = new ServerSocket(0);
        // This one-off server answers every request with half of big.zip inside a single chunk
        // that is never finished, so the client's stream ends early.
        new Thread(() -> {
            while (!cut.isClosed()) {
                try (Socket socket = cut.accept()) {
                    // the request is read first, so closing sends an end of stream, not a reset
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // The chunk header announces zip.length / 2 bytes, and exactly that many are
                    // sent; the closing zero-length chunk never comes.
                    out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(zip.length / 2) + "\r\n").getBytes());
                    out.write(zip, 0, zip.length / 2);
                } catch (Exception ignored) {
                }
            }
        }).start();
        StickerItem big = adapter.items.get(0);
        // The item is swapped for one with the same name, thumbnail and size but a URL on the
        // cutting server.
        adapter.items.set(0, new StickerItem("big", big.getThumbnail(), "http://127.0.0.1:" + cut.getLocalPort() + "/big.zip", big.getSize()));
        download(store, 0, true);
        // A cut-short download closes the progress dialog without finishing the store.
        TestMedia.idleUntil(20000, () -> !adapter.progressDialog.isShowing());
        cut.close();
        assertEquals(0, downloadDir.list().length);
        assertFalse(new File(stickerDir + "big").exists());
        assertFalse(store.isFinishing());

        // A title that would unzip outside the sticker root (downloads/evil) is refused and its download deleted.
        StickerItem small = adapter.items.get(1);
        // Relative to the sticker root this name resolves into the downloads directory, so
        // extraction must refuse it.
        adapter.items.set(1, new StickerItem("../downloads/evil", small.getThumbnail(), small.getUrl(), small.getSize()));
        download(store, 1, true);
        assertTrue(adapter.progressDialog.isShowing());
        TestMedia.idleUntil(20000, () -> !adapter.progressDialog.isShowing());
        // The refused archive is deleted, leaving the download directory empty.
        assertEquals(0, downloadDir.list().length);
        assertFalse(store.isFinishing());

        // Every pack already has its folder: the no-data view.
        new File(stickerDir + "big").mkdirs();
        new File(stickerDir + "small").mkdirs();
        StickerStoreActivity full = open();
        assertEquals(View.VISIBLE, full.findViewById(R.id.nodatafound).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.storeRecyclerview).getVisibility());
    }
}
