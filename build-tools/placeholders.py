#!/usr/bin/env python3
"""Writes the blank (transparent) placeholder art into src/main/resources: the art is not part of
this repository. Each image is large enough for every region the code cuts from it. Run from the
project's root: python3 build-tools/placeholders.py"""
import struct, zlib

ROOT = 'src/main/resources'


def png(w, h):
    raw = b''.join(b'\x00' + b'\x00' * (w * 4) for _ in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# Sprite packs (GameConstants.GAME_FILES and RANGE_n): u16 0x00AA, u16 count, count x (u16 length,
# PNG bytes), one image per slot of the pack's range.
PACKS = [('/ eng.bin', 12), ('/Bacay.bin', 6), ('/card.bin', 78), ('/caro.bin', 2), ('/cauca.bin', 2),
         ('/character.bin', 11), ('/farming.bin', 9), ('/game.bin', 25), ('/luckyCycle.bin', 14),
         ('/Phom.bin', 4), ('/santhu.bin', 2), ('/selectMap.bin', 3)]
PACK_IMAGE = (512, 256)

# Single images: path, width, height.
IMAGES = [
    ('/logo2.png', 120, 60),
]

for name, count in PACKS:
    blank = png(*PACK_IMAGE)
    with open(ROOT + name, 'wb') as out:
        out.write(struct.pack('>HH', 0xAA, count))
        for _ in range(count):
            out.write(struct.pack('>H', len(blank)) + blank)
for path, w, h in IMAGES:
    with open(ROOT + path, 'wb') as out:
        out.write(png(w, h))
