// Stands in for androidsvg's SVG: parses the small SVG subset the picture data uses into elements,
// each with its id, fill, a Path in user units and its bounding box.
package com.caverock.androidsvg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Supported: root svg (viewBox and/or width/height), g and nested svg as groups, rect, circle,
 * ellipse, line, polygon, polyline, path (M L H V C S Q T Z, absolute and relative; A is drawn as
 * a straight line to its end point) and the fill attribute (#rgb, #rrggbb, colour names, none;
 * inherited from the group). Transforms, styles and other elements are ignored.
 */
public class SVG {
    private SvgConditionalContainer root;
    private RectF viewBox;

    public static SVG getFromInputStream(InputStream is) throws SVGParseException {
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(is, null);
            while (p.next() != XmlPullParser.START_TAG) { }
            if (!p.getName().equals("svg")) throw new IllegalArgumentException("root is not svg");
            SVG svg = new SVG();
            String vb = p.getAttributeValue(null, "viewBox");
            if (vb != null) {
                String[] v = vb.trim().split("[\\s,]+");
                float x = Float.parseFloat(v[0]), y = Float.parseFloat(v[1]);
                svg.viewBox = new RectF(x, y, x + Float.parseFloat(v[2]), y + Float.parseFloat(v[3]));
            } else {
                svg.viewBox = new RectF(0, 0, num(p, "width"), num(p, "height"));
            }
            svg.root = new SvgConditionalContainer();
            svg.root.id = p.getAttributeValue(null, "id");
            svg.root.fill = color(p.getAttributeValue(null, "fill"), Color.BLACK);
            children(p, svg.root);
            svg.root.finish();
            return svg;
        } catch (Exception e) {
            throw new SVGParseException("Cannot parse SVG: " + e.getMessage(), e);
        }
    }

    /** Draws every shape in its fill colour, in user units from the viewBox origin. */
    public Picture renderToPicture() {
        Picture pic = new Picture();
        Canvas c = pic.beginRecording((int) Math.ceil(viewBox.width()), (int) Math.ceil(viewBox.height()));
        c.translate(-viewBox.left, -viewBox.top);
        draw(c, root, new Paint(Paint.ANTI_ALIAS_FLAG));
        pic.endRecording();
        return pic;
    }

    public RectF getDocumentViewBox() {
        return new RectF(viewBox);
    }

    public SvgConditionalContainer getRootElement() {
        return root;
    }

    private static void draw(Canvas c, SvgElement e, Paint paint) {
        if (e instanceof SvgConditionalContainer) {
            for (SvgElement child : ((SvgConditionalContainer) e).children) draw(c, child, paint);
        } else if (Color.alpha(e.fill) != 0) {
            paint.setColor(e.fill);
            c.drawPath(e.path, paint);
        }
    }

    /** Reads the children of the element just started, up to and including its end tag. */
    private static void children(XmlPullParser p, SvgConditionalContainer parent) throws Exception {
        for (int ev = p.next(); ev != XmlPullParser.END_TAG; ev = p.next()) {
            if (ev == XmlPullParser.END_DOCUMENT) throw new IllegalArgumentException("unexpected end");
            if (ev != XmlPullParser.START_TAG) continue;
            String n = p.getName();
            // A nested svg is kept as a plain group with its x, y, size and viewBox unread, where
            // androidsvg places and scales it as a new viewport.
            boolean group = n.equals("g") || n.equals("svg");
            Path path = group ? null : shape(p, n);
            if (!group && path == null) {
                skip(p);
                continue;
            }
            SvgElement e = group ? new SvgConditionalContainer() : new SvgElement();
            e.id = p.getAttributeValue(null, "id");
            e.fill = color(p.getAttributeValue(null, "fill"), parent.fill);
            e.path = path;
            if (group) children(p, (SvgConditionalContainer) e);
            else skip(p);
            e.finish();
            parent.children.add(e);
        }
    }

    private static void skip(XmlPullParser p) throws Exception {
        for (int depth = 1; depth > 0; ) {
            int ev = p.next();
            if (ev == XmlPullParser.START_TAG) depth++;
            else if (ev == XmlPullParser.END_TAG) depth--;
            else if (ev == XmlPullParser.END_DOCUMENT) throw new IllegalArgumentException("unexpected end");
        }
    }

    private static Path shape(XmlPullParser p, String n) {
        Path path = new Path();
        switch (n) {
            case "rect":
                float x = num(p, "x"), y = num(p, "y");
                // rx and ry are not read, so rounded rectangles come out square here, unlike
                // androidsvg.
                path.addRect(x, y, x + num(p, "width"), y + num(p, "height"), Path.Direction.CW);
                return path;
            case "circle":
                path.addCircle(num(p, "cx"), num(p, "cy"), num(p, "r"), Path.Direction.CW);
                return path;
            case "ellipse":
                float cx = num(p, "cx"), cy = num(p, "cy"), rx = num(p, "rx"), ry = num(p, "ry");
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                return path;
            case "line":
                path.moveTo(num(p, "x1"), num(p, "y1"));
                path.lineTo(num(p, "x2"), num(p, "y2"));
                return path;
            case "polygon":
            case "polyline":
                Tok t = new Tok(p.getAttributeValue(null, "points"));
                path.moveTo(t.f(), t.f());
                while (t.num()) path.lineTo(t.f(), t.f());
                if (n.equals("polygon")) path.close();
                return path;
            case "path":
                return pathData(new Tok(p.getAttributeValue(null, "d")));
            default:
                return null;
        }
    }

    private static Path pathData(Tok t) {
        Path p = new Path();
        float x = 0, y = 0, sx = 0, sy = 0, cx = 0, cy = 0;
        char cmd = 0, prev = 0;
        while (t.peek() != 0) {
            if (!t.num()) cmd = t.s.charAt(t.i++);
            else if (cmd == 0 || cmd == 'Z' || cmd == 'z') throw new IllegalArgumentException("bad path data");
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0, oy = rel ? y : 0;
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                    x = sx = ox + t.f();
                    y = sy = oy + t.f();
                    p.moveTo(x, y);
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + t.f();
                    y = oy + t.f();
                    p.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + t.f();
                    p.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + t.f();
                    p.lineTo(x, y);
                    break;
                case 'C':
                case 'S': {
                    boolean s = Character.toUpperCase(cmd) == 'S', smooth = "CcSs".indexOf(prev) >= 0;
                    float x1 = s ? (smooth ? 2 * x - cx : x) : ox + t.f();
                    float y1 = s ? (smooth ? 2 * y - cy : y) : oy + t.f();
                    cx = ox + t.f();
                    cy = oy + t.f();
                    x = ox + t.f();
                    y = oy + t.f();
                    p.cubicTo(x1, y1, cx, cy, x, y);
                    break;
                }
                case 'Q':
                    cx = ox + t.f();
                    cy = oy + t.f();
                    x = ox + t.f();
                    y = oy + t.f();
                    p.quadTo(cx, cy, x, y);
                    break;
                case 'T':
                    boolean smooth = "QqTt".indexOf(prev) >= 0;
                    cx = smooth ? 2 * x - cx : x;
                    cy = smooth ? 2 * y - cy : y;
                    x = ox + t.f();
                    y = oy + t.f();
                    p.quadTo(cx, cy, x, y);
                    break;
                case 'A': // radii, rotation and flags are read and ignored: a line to the end point
                    t.f();
                    t.f();
                    t.f();
                    t.flag();
                    t.flag();
                    x = ox + t.f();
                    y = oy + t.f();
                    p.lineTo(x, y);
                    break;
                case 'Z':
                    p.close();
                    x = sx;
                    y = sy;
                    break;
                default:
                    throw new IllegalArgumentException("unknown path command " + cmd);
            }
            prev = cmd;
        }
        return p;
    }

    private static float num(XmlPullParser p, String name) {
        String v = p.getAttributeValue(null, name);
        return v == null ? 0 : new Tok(v).f();
    }

    private static int color(String v, int inherited) {
        if (v == null) return inherited;
        v = v.trim();
        if (v.equals("none")) return Color.TRANSPARENT;
        if (v.length() == 4 && v.charAt(0) == '#') {
            v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
        }
        try {
            // Color.parseColor knows only a few colour names and no rgb() form, so values such as
            // orange come out black here, where androidsvg reads every SVG colour.
            return Color.parseColor(v);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /** Reads numbers from path data, point lists and lengths (trailing units are left unread). */
    private static final class Tok {
        final String s;
        int i;

        Tok(String s) {
            this.s = s == null ? "" : s;
        }

        char peek() {
            while (i < s.length() && (s.charAt(i) <= ' ' || s.charAt(i) == ',')) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }

        boolean num() {
            char c = peek();
            return c == '-' || c == '+' || c == '.' || (c >= '0' && c <= '9');
        }

        boolean flag() {
            peek();
            return s.charAt(i++) != '0';
        }

        float f() {
            peek();
            int st = i;
            if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) i++;
            boolean dot = false, exp = false;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (c >= '0' && c <= '9') i++;
                else if (c == '.' && !dot && !exp) { dot = true; i++; }
                else if ((c == 'e' || c == 'E') && !exp && i + 1 < s.length() && "+-0123456789".indexOf(s.charAt(i + 1)) >= 0) {
                    exp = true;
                    i += 2;
                } else break;
            }
            return Float.parseFloat(s.substring(st, i));
        }
    }

    public static class Box {
        public float minX, minY, width, height;

        Box(float minX, float minY, float width, float height) {
            this.minX = minX;
            this.minY = minY;
            this.width = width;
            this.height = height;
        }

        public static Box fromRectF(RectF r) {
            return new Box(r.left, r.top, r.width(), r.height());
        }

        public RectF toRectF() {
            return new RectF(minX, minY, minX + width, minY + height);
        }
    }

    /** A shape, or (as SvgConditionalContainer) a group whose path joins its children's. */
    public static class SvgElement {
        public String id;
        public Box boundingBox = new Box(0, 0, 0, 0);
        int fill;
        Path path;

        public Path getPath() {
            return path;
        }

        void finish() {
            if (path == null) return;
            RectF r = new RectF();
            path.computeBounds(r, true);
            boundingBox = Box.fromRectF(r);
        }
    }

    public static class SvgConditionalContainer extends SvgElement {
        public List<SvgElement> children = new ArrayList<>();

        @Override
        void finish() {
            for (SvgElement c : children) {
                if (c.path == null) continue;
                if (path == null) path = new Path();
                path.addPath(c.path);
            }
            super.finish();
        }
    }
}
