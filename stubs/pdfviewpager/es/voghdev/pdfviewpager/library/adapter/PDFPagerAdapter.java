// Stand-in for PdfViewPager's PDFPagerAdapter (es.voghdev.pdfviewpager.library.adapter):
// one page of a local PDF per ViewPager page, drawn with android.graphics.pdf.PdfRenderer.
// Where PdfRenderer can't open the file (a host without it, such as Robolectric), each page's
// text lines (the strings of its Tj operators) are drawn onto a white page instead, and the
// page's picture carries them as its content description.
// A path that is not absolute is taken from the cache directory, where RemotePDFViewPager
// stores its downloads.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.graphics.drawable.BitmapDrawable;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFPagerAdapter extends PagerAdapter {

    private final Context context;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private final List<List<String>> textPages = new ArrayList<>();

    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n(.*?)endstream", Pattern.DOTALL);
    /** A string shown by Tj: hex in group 1, or literal in group 2. */
    private static final Pattern SHOWN = Pattern.compile("<([0-9A-Fa-f\\s]*)>\\s*Tj|\\(((?:\\\\.|[^\\\\)])*)\\)\\s*Tj");

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        File file = pdfPath.startsWith("/") ? new File(pdfPath) : new File(context.getCacheDir(), pdfPath);
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: a host without the native PDF renderer (e.g. Robolectric).
            Log.w("PDFPagerAdapter", "no PdfRenderer for " + file + ", drawing its text", e);
            close();
            readText(file);
        }
    }

    /** Each content stream with text is a page; a string before Tj is a line (hex as UTF-16BE under a UCS2 encoding). */
    private void readText(File file) {
        try {
            String pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
            Charset hexCharset = Charset.forName(pdf.contains("UCS2") ? "UTF-16BE" : "ISO-8859-1");
            Matcher stream = STREAM.matcher(pdf);
            while (stream.find()) {
                List<String> lines = new ArrayList<>();
                Matcher string = SHOWN.matcher(stream.group(1));
                while (string.find()) {
                    if (string.group(1) != null) {
                        String hex = string.group(1).replaceAll("\\s", "");
                        byte[] b = new byte[hex.length() / 2];
                        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                        lines.add(new String(b, hexCharset));
                    } else {
                        lines.add(string.group(2).replaceAll("\\\\(.)", "$1"));
                    }
                }
                if (!lines.isEmpty()) textPages.add(lines);
            }
        } catch (IOException e) {
            Log.e("PDFPagerAdapter", "cannot read " + file, e);
        }
    }

    @Override
    public int getCount() {
        return renderer == null ? textPages.size() : renderer.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.WHITE);
        if (renderer == null) {
            drawText(imageView, textPages.get(position));
            container.addView(imageView);
            return imageView;
        }
        PdfRenderer.Page page = renderer.openPage(position);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        imageView.setImageBitmap(bitmap);
        container.addView(imageView);
        return imageView;
    }

    /** An A4 page as wide as the screen, the lines in black from the top left. */
    private void drawText(ImageView imageView, List<String> lines) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        float scale = width / 595f;
        Bitmap bitmap = Bitmap.createBitmap(width, Math.round(842 * scale), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(12 * scale);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.size(); i++) canvas.drawText(lines.get(i), 50 * scale, (54 + 16 * i) * scale, paint);
        imageView.setImageBitmap(bitmap);
        imageView.setContentDescription(TextUtils.join("\n", lines));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        container.removeView(imageView);
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
        }
    }

    public void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.e("PDFPagerAdapter", "close", e);
            }
            descriptor = null;
        }
    }
}
