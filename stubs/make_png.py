#!/usr/bin/env python3
"""Writes a small placeholder PNG: one solid shape (circle or square) in one colour, with an
optional short word on it for a button that has no text of its own.
Usage: make_png.py OUT.png RRGGBB [circle|square] [size] [WORD]
A WORD needs Pillow and a CJK font (Debian: apt-get install python3-pil fonts-wqy-microhei, then
run it with /usr/bin/python3); it is drawn in black or white, whichever shows on the shape.
Without a WORD neither is needed."""
import struct, sys, zlib

FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc"

def word_mask(word, shape, size):
    """Coverage (0-255) of the word, centred and as large as fits inside the shape."""
    from PIL import Image, ImageDraw, ImageFont
    for pt in range(size, 4, -1):
        font = ImageFont.truetype(FONT, pt)
        x0, y0, x1, y1 = font.getbbox(word)
        w, h = x1 - x0, y1 - y0
        fits = (w * w + h * h) ** 0.5 <= 0.9 * size if shape == "circle" else max(w, h) <= 0.85 * size
        if fits:
            break
    mask = Image.new("L", (size, size), 0)
    ImageDraw.Draw(mask).text(((size - w) / 2.0 - x0, (size - h) / 2.0 - y0), word, fill=255, font=font)
    return mask.load()

def png(path, rgb, shape="square", size=48, word=None):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    ink = (0, 0, 0) if 0.299 * r + 0.587 * g + 0.114 * b > 150 else (255, 255, 255)
    mask = word_mask(word, shape, size) if word else None
    rows = []
    c = (size - 1) / 2.0
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            inside = shape == "square" or (x - c) ** 2 + (y - c) ** 2 <= c * c
            a = mask[x, y] / 255.0 if mask else 0.0
            row += bytes([round(v + (t - v) * a) for v, t in zip((r, g, b), ink)] + [255 if inside else 0])
        rows.append(bytes(row))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b"")
    open(path, "wb").write(data)

if __name__ == "__main__":
    png(sys.argv[1], sys.argv[2], sys.argv[3] if len(sys.argv) > 3 else "square",
        int(sys.argv[4]) if len(sys.argv) > 4 else 48, sys.argv[5] if len(sys.argv) > 5 else None)
