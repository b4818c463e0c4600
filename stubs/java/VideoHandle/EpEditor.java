// Replacement for VideoHandle's EpEditor: reads an ffmpeg-style image2 command (-start_number, -r or
// -framerate, -i <printf pattern>, -vf scale=W:H, output last) and encodes the numbered PNG frames to
// an H.264 mp4 with jcodec on a worker thread. Callbacks are posted on the main looper.
package VideoHandle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EpEditor {
    /** duration: the clip length in ms, used for progress only. */
    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Only the last token and the -start_number, -framerate or -r, -i and -vf scale values
            // are read; any codec, bitrate or other filter in the command is ignored, where ffmpeg
            // would apply it, and the result is always H.264 in mp4 as jcodec's SequenceEncoder
            // writes it.
            List<String> t = Arrays.asList(cmd.trim().split("\\s+"));
            File out = new File(t.get(t.size() - 1));
            boolean ok = false;
            try {
                String in = arg(t, "-i", null);
                int start = Integer.parseInt(arg(t, "-start_number", "0"));
                int fps = Math.round(Float.parseFloat(arg(t, "-framerate", arg(t, "-r", "25"))));
                String vf = arg(t, "-vf", "");
                int sw = 0, sh = 0;
                if (vf.contains("scale=")) {
                    String[] s = vf.substring(vf.indexOf("scale=") + 6).split("[:,]");
                    sw = Math.round(Float.parseFloat(s[0]));
                    sh = Math.round(Float.parseFloat(s[1]));
                }
                SequenceEncoder enc = null;
                int n = 0;
                for (int i = start; in != null && (i == start || in.contains("%")); i++) {
                    File f = new File(String.format(Locale.US, in, i));
                    Bitmap b = null;
                    if (f.isFile()) try (InputStream s = new FileInputStream(f)) {
                        b = BitmapFactory.decodeStream(s);
                    }
                    if (b == null) break;
                    if (sw <= 0) { sw = b.getWidth(); sh = b.getHeight(); }
                    if (b.getWidth() != sw || b.getHeight() != sh) b = Bitmap.createScaledBitmap(b, sw, sh, !vf.contains("neighbor"));
                    int w = sw & ~1, h = sh & ~1; // H.264 needs even sizes: drop an odd last row/column
                    int[] px = new int[w * h];
                    b.getPixels(px, 0, w, 0, 0, w, h);
                    Picture pic = Picture.create(w, h, ColorSpace.RGB);
                    byte[] d = pic.getPlaneData(0);
                    for (int k = 0; k < px.length; k++) {
                        int c = px[k];
                        d[3 * k] = (byte) (((c >> 16) & 255) - 128);
                        d[3 * k + 1] = (byte) (((c >> 8) & 255) - 128);
                        d[3 * k + 2] = (byte) ((c & 255) - 128);
                    }
                    if (enc == null) {
                        File dir = out.getAbsoluteFile().getParentFile();
                        if (dir != null) dir.mkdirs();
                        enc = SequenceEncoder.createSequenceEncoder(out, fps);
                    }
                    enc.encodeNativeFrame(pic);
                    float p = duration > 0 ? Math.min(1f, ++n * 1000f / fps / duration) : 1f;
                    main.post(() -> listener.onProgress(p));
                }
                if (enc == null) throw new IOException("no frames for " + in);
                enc.finish();
                ok = true;
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                out.delete(); // no half-written video left for a later share to reuse
            }
            boolean done = ok;
            main.post(() -> {
                if (done) listener.onSuccess();
                else listener.onFailure();
            });
        }).start();
    }

    private static String arg(List<String> t, String name, String def) {
        int i = t.indexOf(name);
        return i >= 0 && i + 1 < t.size() ? t.get(i + 1) : def;
    }
}
