#!/usr/bin/env python3
"""Writes the placeholder PNGs of src/main/res/drawable-xhdpi (run from the project root).

Plain art only: each login type is a filled circle in its own colour with a short word on it, so the
types can be told apart; the backgrounds are solid. Uses only zlib/struct (no imaging library).
"""
import os
import struct
import zlib

OUT = os.path.join('src', 'main', 'res', 'drawable-xhdpi')

# 5x7 capitals, one string of five bits per row
FONT = {
    'A': ['01110', '10001', '10001', '11111', '10001', '10001', '10001'],
    'B': ['11110', '10001', '10001', '11110', '10001', '10001', '11110'],
    'C': ['01110', '10001', '10000', '10000', '10000', '10001', '01110'],
    'D': ['11110', '10001', '10001', '10001', '10001', '10001', '11110'],
    'E': ['11111', '10000', '10000', '11110', '10000', '10000', '11111'],
    'F': ['11111', '10000', '10000', '11110', '10000', '10000', '10000'],
    'G': ['01110', '10001', '10000', '10111', '10001', '10001', '01111'],
    'I': ['01110', '00100', '00100', '00100', '00100', '00100', '01110'],
    'K': ['10001', '10010', '10100', '11000', '10100', '10010', '10001'],
    'L': ['10000', '10000', '10000', '10000', '10000', '10000', '11111'],
    'M': ['10001', '11011', '10101', '10101', '10001', '10001', '10001'],
    'N': ['10001', '11001', '10101', '10011', '10001', '10001', '10001'],
    'O': ['01110', '10001', '10001', '10001', '10001', '10001', '01110'],
    'P': ['11110', '10001', '10001', '11110', '10000', '10000', '10000'],
    'Q': ['01110', '10001', '10001', '10001', '10101', '10010', '01101'],
    'R': ['11110', '10001', '10001', '11110', '10100', '10010', '10001'],
    'S': ['01111', '10000', '10000', '01110', '00001', '00001', '11110'],
    'T': ['11111', '00100', '00100', '00100', '00100', '00100', '00100'],
    'U': ['10001', '10001', '10001', '10001', '10001', '10001', '01110'],
    'W': ['10001', '10001', '10001', '10101', '10101', '10101', '01010'],
    'X': ['10001', '10001', '01010', '00100', '01010', '10001', '10001'],
    'Y': ['10001', '10001', '01010', '00100', '00100', '00100', '00100'],
}
SS = 4  # sub-samples per pixel side, for smooth edges


def rgb(hex_colour):
    h = hex_colour.lstrip('#')
    return tuple(int(h[i:i + 2], 16) for i in (0, 2, 4))


def text_units(word):
    return len(word) * 6 - 1, 7


def in_text(word, x, y, left, top, scale):
    """True when the point (x, y) lies on a lit font pixel of word drawn at (left, top)."""
    u = (x - left) / scale
    v = (y - top) / scale
    if u < 0 or v < 0 or v >= 7:
        return False
    col = int(u)
    idx, cx = divmod(col, 6)
    if idx >= len(word) or cx == 5:
        return False
    return FONT[word[idx]][int(v)][cx] == '1'


def render(w, h, shape, fill, word='', ink=(255, 255, 255), radius=0, max_text_w=0.7, max_text_h=0.42):
    """Returns RGBA rows. shape is 'circle', 'round' (rounded rect, radius px), 'rect' or 'none'."""
    scale = 0
    if word:
        uw, uh = text_units(word)
        scale = min(w * max_text_w / uw, h * max_text_h / uh)
        left = (w - uw * scale) / 2
        top = (h - uh * scale) / 2
    rows = []
    for py in range(h):
        row = bytearray()
        for px in range(w):
            cover = lit = 0
            for sy in range(SS):
                for sx in range(SS):
                    x = px + (sx + 0.5) / SS
                    y = py + (sy + 0.5) / SS
                    if shape == 'circle':
                        r = min(w, h) / 2
                        inside = (x - w / 2) ** 2 + (y - h / 2) ** 2 <= r * r
                    elif shape == 'round':
                        cx = min(max(x, radius), w - radius)
                        cy = min(max(y, radius), h - radius)
                        inside = (x - cx) ** 2 + (y - cy) ** 2 <= radius * radius
                    elif shape == 'rect':
                        inside = True
                    else:
                        inside = False
                    on_text = bool(word) and in_text(word, x, y, left, top, scale)
                    if inside or on_text:
                        cover += 1
                    if on_text:
                        lit += 1
            n = SS * SS
            if cover == 0:
                row += b'\0\0\0\0'
                continue
            # text ink over the fill, weighted by sub-sample coverage
            base = fill if shape != 'none' else ink
            t = lit / cover
            colour = [round(base[i] * (1 - t) + ink[i] * t) for i in range(3)]
            row += bytes(colour) + bytes([round(255 * cover / n)])
        rows.append(bytes(row))
    return rows


def write_png(name, w, h, rows):
    raw = b''.join(b'\0' + r for r in rows)

    def chunk(kind, data):
        body = kind + data
        return struct.pack('>I', len(data)) + body + struct.pack('>I', zlib.crc32(body) & 0xffffffff)

    png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    with open(os.path.join(OUT, name + '.png'), 'wb') as f:
        f.write(png)


DARK = rgb('#212529')
# login / account types: drawable name -> (colour, word, dark ink)
ICONS = {
    'evvenia_gup_image_uesr_nor': ('#F08C00', 'GUEST', False),          # 0 guest
    'evvenia_gup_image_giantsmell_nor': ('#1971C2', 'ACC', False),      # 1 account
    'evvenia_gup_image_phone_nor': ('#099268', 'TEL', False),           # 2 phone
    'evvenia_gup_image_wechat_icon_nor': ('#2B8A3E', 'WX', False),      # 3 WeChat
    'evvenia_gup_image_qq_icon_nor': ('#15AABF', 'QQ', False),          # 4 QQ
    'evvenia_gup_image_google_icon_nor': ('#E03131', 'G', False),       # 5 Google
    'evvenia_gup_image_facebook_icon_nor': ('#364FC7', 'FB', False),    # 6 Facebook
    'evvenia_gup_image_weibo_icon_nor': ('#C2255C', 'WB', False),       # 7 Weibo
    'evvenia_gup_image_twitter_icon_nor': ('#343A40', 'TW', False),     # 9 Twitter
    'evvenia_gup_image_line_icon_nor': ('#82C91E', 'LINE', True),       # 10 LINE
    'evvenia_gup_image_ins_icon_nor': ('#AE3EC9', 'INS', False),        # 11 Instagram
    'evvenia_gup_image_tik_icon_nor': ('#7048E8', 'DY', False),         # 12 Douyin
    'evvenia_gup_image_qw_icon_nor': ('#3BC9DB', 'QW', True),           # 17 WeCom
    'evvenia_gup_image_feishu_icon_nor': ('#8D6E63', 'FS', False),      # 19 Feishu
    'evvenia_gup_image_taptap_icon_nor': ('#FAB005', 'TAP', True),      # 20 TapTap
    'evvenia_gup_image_more_icon': ('#868E96', 'MORE', False),          # "more" slot
    # overseas toast icons (same colours as the domestic types)
    'evvenia_abroadgup_image_mail_icon': ('#1971C2', 'MAIL', False),
    'evvenia_abroadgup_image_guest_icon': ('#F08C00', 'GUEST', False),
    'evvenia_abroadgup_image_google_icon': ('#E03131', 'G', False),
    'evvenia_abroadgup_image_facebook_icon': ('#364FC7', 'FB', False),
    'evvenia_abroadgup_image_twitter_icon': ('#343A40', 'TW', False),
    'evvenia_abroadgup_image_line_icon': ('#82C91E', 'LINE', True),
    'evvenia_abroadgup_image_qw_icon': ('#3BC9DB', 'QW', True),
    'evvenia_abroadgup_image_feishu_icon': ('#8D6E63', 'FS', False),
    # floating button
    'evvenia_gup_image_float_icon': ('#2A7CF3', 'USER', False),
}


def main():
    os.makedirs(OUT, exist_ok=True)
    for name, (colour, word, dark) in ICONS.items():
        write_png(name, 96, 96, render(96, 96, 'circle', rgb(colour), word, DARK if dark else (255, 255, 255)))
    # words drawn over the brand-coloured shapes of the Google / TapTap login buttons
    write_png('evvenia_gup_image_word_google', 140, 28, render(140, 28, 'none', None, 'GOOGLE', max_text_w=1, max_text_h=1))
    write_png('evvenia_gup_image_word_taptap', 140, 28, render(140, 28, 'none', None, 'TAPTAP', max_text_w=1, max_text_h=1))
    write_png('evvenia_gup_image_logo', 200, 56, render(200, 56, 'round', rgb('#2A7CF3'), 'LOGO', radius=12, max_text_h=0.6))
    # backgrounds: solid, stretched by the views
    write_png('evvenia_base_main_ui_bg', 8, 8, render(8, 8, 'rect', rgb('#F5F7FA')))
    write_png('evvenia_base_main_ui_bg3', 8, 8, render(8, 8, 'rect', rgb('#2A7CF3')))
    write_png('evvenia_gup_btn_all', 100, 40, render(100, 40, 'round', rgb('#2A7CF3'), radius=20))


if __name__ == '__main__':
    main()
