#!/usr/bin/env python3
"""Writes the blank (transparent) placeholder art into src/main/resources: the art is not part of
this repository. Each image is large enough for every region the code cuts from it. Run from the
project's root: python3 build-tools/placeholders.py"""
import os, struct, zlib

ROOT = 'src/main/resources'


def png(w, h):
    raw = b''.join(b'\x00' + b'\x00' * (w * 4) for _ in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# Sprite packs (GameConstants.GAME_FILES and the *_PACK triples): u16 0x00AA, u16 count, count x (u16 length,
# PNG bytes), one image per slot of the pack's range.
PACKS = [('/ eng.bin', 12), ('/Bacay.bin', 6), ('/card.bin', 78), ('/caro.bin', 2), ('/cauca.bin', 2),
         ('/character.bin', 11), ('/farming.bin', 9), ('/game.bin', 25), ('/luckyCycle.bin', 14),
         ('/Phom.bin', 4), ('/santhu.bin', 2), ('/selectMap.bin', 3)]
PACK_IMAGE = (512, 256)
# Slots whose size the layout reads: the check box's two frames (CheckBox: images 1 and 2).
PACK_SLOT_SIZES = {('/ eng.bin', 1): (12, 12), ('/ eng.bin', 2): (12, 12)}

# Single images: path, width, height.
IMAGES = [
    ('/logo2.png', 120, 60),
    # Login page (20): banner region (0, 128, 193 x 72); avatar parts (Avatar.regionTable cuts up to
    # 87 x 10, hair is drawn from x 16, CustomizeScreen's thumbnails are 16 x 16); pet strips of 8
    # and 2 frames; the map "sinhthai" (tile sheet, background and its night copy, map-sized).
    ('/mapobj/objGame.png', 193, 200),
    ('/obj/Pant/0.png', 80, 16), ('/obj/Pant/0f.png', 80, 16), ('/obj/Shirt/0.png', 88, 16),
    ('/obj/Shirt/0f.png', 88, 16), ('/obj/Hair/0.png', 48, 32), ('/obj/Hair/0f.png', 48, 32),
    ('/obj/Head/0.png', 24, 24), ('/obj/Eyes/0.png', 16, 8), ('/obj/Emotion/0.png', 16, 16),
    ('/obj/pet_dog.png', 192, 24), ('/obj/pet_butterfly.png', 32, 16),
    ('/map/sinhthai.png', 24, 24), ('/mapobj/congvien/bgcongvien.png', 480, 336),
    ('/mapobj/congvien/bgcongvien2.png', 480, 336),
]

# Maps in TileMapView's .dat format: u16 columns, u16 rows, u8 tile width, u8 tile height, one u8
# tile a cell (tile 1 everywhere), one u8 collision a cell (all walkable).
MAPS = [('/map/sinhthai.dat', 20, 14)]

# Create avatar (page 18): the second choice of each part, and the "f" (body type 1) copies of both
# (CustomizeScreen loads Hair, Eyes, Shirt, Pant 0 and 1, and their "f" copies but the eyes').
# World map (page 21): "bando", larger than the screen (the intro waits until the map can scroll)
# and holding every node (up to 320, 271); its tile sheet and night copy.
IMAGES += [('/obj/Pant/1.png', 80, 16), ('/obj/Pant/1f.png', 80, 16), ('/obj/Shirt/1.png', 88, 16),
           ('/obj/Shirt/1f.png', 88, 16), ('/obj/Hair/1.png', 48, 32), ('/obj/Hair/1f.png', 48, 32),
           ('/obj/Head/1.png', 24, 24), ('/obj/Eyes/1.png', 16, 8),
           ('/map/bando.png', 24, 24), ('/map/bando2.png', 24, 24)]
MAPS += [('/map/bando.dat', 20, 16)]

# Walkable maps (page 4), one set per GameData.MAP_TABLE row: the .dat, 28 x 14 cells of 24 px (tile
# 1 walkable, tile 2 blocked: the border and two 2 x 2 blocks; MapData.LAYOUTS places the slots on
# these cells, FarmManager its field on rows 10-12), the tile sheet (RaceScreen cuts 24 x 24 tiles
# up to x 288, y 72 from row 0's), the background and its night copy (map-sized). The marker icon
# (game.bin slot 138, also the avatars' shadow) sizes MarkerLayer's exit squares: shadow-sized. The
# farm's (501) plot and cursor sprites (farming.bin slots 112, 113) are strips of 5 and 15 frames of
# 24 x 24 (FarmPlot, FarmManager).
PACK_SLOT_SIZES[('/game.bin', 18)] = (16, 8)
PACK_SLOT_SIZES[('/farming.bin', 1)] = (120, 24)
PACK_SLOT_SIZES[('/farming.bin', 2)] = (360, 24)
GAME_MAPS = ['0000', '0001', '0002', '0003', '0004', '0005', '0006', '0200', '0201', '0203', '0204',
             '0206', '0207', '0300', '0301', '0400', '0401', '0402', '0500', '0501', '0700', '0800',
             '0900']
BLOCKED = [(c, r) for c in range(28) for r in range(14) if c in (0, 27) or r in (0, 13)
           or c in (2, 3, 24, 25) and r in (4, 5)]
os.makedirs(ROOT + '/map', exist_ok=True)
for m in GAME_MAPS:
    IMAGES += [('/map/m%s.png' % m, 288, 72), ('/mapobj/m%s/bg.png' % m, 672, 336),
               ('/mapobj/m%s/bg2.png' % m, 672, 336)]
    with open(ROOT + '/map/m%s.dat' % m, 'wb') as out:
        out.write(struct.pack('>HHBB', 28, 14, 24, 24)
                  + bytes(2 if (c, r) in BLOCKED else 1 for r in range(14) for c in range(28))
                  + bytes(1 if (c, r) in BLOCKED else 0 for r in range(14) for c in range(28)))

# Pet race (page 25, RaceScreen): the two NPCs (TalkSprite halves them: 2 frames of 32 x 48), the
# taken-seat icon (12 x 12), the banner, the lane items (3 columns of 24 x 24) and the rabbit strip
# (8 frames of 24, Pet type 1: races of kind 1 use it); the sky and tile sheet are MAP_TABLE[0]'s.
IMAGES += [('/NPC/11.png', 64, 48), ('/NPC/12.png', 64, 48), ('/obj/pet_negative.png', 12, 12),
           ('/mapobj/bannerpet.png', 160, 40), ('/obj/item_nem_thu.png', 72, 24),
           ('/obj/pet_rabbit.png', 192, 24)]
# The bottom bar tile (game.bin slot 2, frame 122; also GameScreen's and WheelScreen's) is drawn at
# screenH - 20: RaceScreen places its menus above it by its height.
PACK_SLOT_SIZES[('/game.bin', 2)] = (24, 20)

# Item icons (Item.loadIcon): the one for an item with no image yet; panels cut 16 x 16 from it.
IMAGES += [('/obj/Items/item0.png', 16, 16)]

# Card tables (page 23): the lobby's table (card.bin slot 84, GameScreen.spriteIdA), whose size
# TableGrid gives its cursor box: a cell of 50 x 50; the card back of the 13-card layout (slot 35,
# GameScreen.arrowImage), whose height NameTag leaves below the lower seats for the hand: 54 x 72
# (AvatarPart's pips), the hand being drawn 90 px above the bottom edge.
PACK_SLOT_SIZES[('/card.bin', 66)] = (50, 50)
PACK_SLOT_SIZES[('/card.bin', 17)] = (54, 72)

# Map weather of weatherMode 3 (GameScreen2.initEffect, paintEffects): the snow sheet, cut up to x 13, y 5.
IMAGES += [('/events/snow.png', 13, 5)]

# Fishing (map 203, FishingGame): cauca.bin slot 98 holds the gauge and arrow cut-outs (up to 94 x
# 65, the pack size covers them), slot 99 the caught fish drawn at the hook. The rod
# (RodAnimation.loadFrames): u8 frame count, then per frame u16 n + n x (s8 palette 0..4, s8 dx,
# s8 dy); frames 0..25 are drawn. Each is a line of rod (palette 1) turned by the frame, its line
# (palette 2) and the hook (palette 4, the pixel the fish hangs from).
PACK_SLOT_SIZES[('/cauca.bin', 1)] = (16, 16)
with open(ROOT + '/fishing_rod.bin', 'wb') as out:
    out.write(struct.pack('>B', 26))
    for frame in range(26):
        tip = (20, -20 + frame)
        pixels = [(1, tip[0] * k // 10, tip[1] * k // 10) for k in range(11)]
        pixels += [(2, tip[0], tip[1] + k) for k in range(1, 30 - frame)] + [(4, tip[0], tip[1] + 30 - frame)]
        out.write(struct.pack('>H', len(pixels)) + b''.join(struct.pack('>bbb', *p) for p in pixels))

for name, count in PACKS:
    blank = png(*PACK_IMAGE)
    with open(ROOT + name, 'wb') as out:
        out.write(struct.pack('>HH', 0xAA, count))
        for slot in range(count):
            image = png(*PACK_SLOT_SIZES[(name, slot)]) if (name, slot) in PACK_SLOT_SIZES else blank
            out.write(struct.pack('>H', len(image)) + image)
for path, w, h in IMAGES:
    os.makedirs(os.path.dirname(ROOT + path), exist_ok=True)
    with open(ROOT + path, 'wb') as out:
        out.write(png(w, h))
for path, columns, rows in MAPS:
    with open(ROOT + path, 'wb') as out:
        out.write(struct.pack('>HHBB', columns, rows, 24, 24) + b'\x01' * (columns * rows) + bytes(columns * rows))
