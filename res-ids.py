#!/usr/bin/env python3
"""Build step: brings the resource ids in an aapt-built apk down to R.java's numbers.

aapt keeps type 1 of the app's package for attr, while R.java gives colours type 1. public.xml
therefore pins every id one type higher; this drops the empty attr type from resources.arsc,
moves each type id down by one, and moves the app references in the binary manifest with it.
Usage: res-ids.py resources.ap_"""
import struct, sys, zipfile

APP = 0x7f


def table(d):
    d = bytearray(d)
    out = d[:12]
    o = 12
    while o < len(d):
        t, h, s = struct.unpack_from("<HHI", d, o)
        chunk = d[o:o + s]
        if t == 0x0200 and chunk[8] == APP:
            chunk = package(chunk)
        out += chunk
        o += s
    struct.pack_into("<I", out, 4, len(out))
    return bytes(out)


def package(p):
    h = struct.unpack_from("<H", p, 2)[0]
    type_strings, last_type, key_strings = struct.unpack_from("<III", p, 268)
    head = p[:h]
    # The type name pool loses its first name, "attr".
    pool = p[type_strings:key_strings]
    ph, psize, count, styles, flags, start = struct.unpack_from("<HIIIII", pool, 2)
    pool = pool[:ph] + pool[ph + 4:]
    struct.pack_into("<IIIII", pool, 4, psize - 4, count - 1, styles, flags, start - 4)
    body = bytearray()
    o = key_strings
    while o < len(p):
        t, ch, s = struct.unpack_from("<HHI", p, o)
        chunk = p[o:o + s]
        if t in (0x0201, 0x0202):
            if chunk[8] == 1:
                o += s
                continue
            chunk[8] -= 1
        body += chunk
        o += s
    out = head + p[h:type_strings] + pool + body
    struct.pack_into("<I", out, 4, len(out))
    struct.pack_into("<III", out, 268, type_strings, last_type - 1, type_strings + len(pool))
    return out


def manifest(d):
    d = bytearray(d)
    o = struct.unpack_from("<H", d, 2)[0]
    while o < len(d):
        t, h, s = struct.unpack_from("<HHI", d, o)
        if t == 0x0102:
            start, size, count = struct.unpack_from("<HHH", d, o + 24)
            for i in range(count):
                a = o + 16 + start + i * size
                kind, data = struct.unpack_from("<BI", d, a + 15)
                if kind == 1 and data >> 24 == APP:
                    struct.pack_into("<I", d, a + 16, data - 0x10000)
        o += s
    return bytes(d)


path = sys.argv[1]
fix = {"resources.arsc": table, "AndroidManifest.xml": manifest}
with zipfile.ZipFile(path) as z:
    items = [(i, fix.get(i.filename, bytes)(z.read(i))) for i in z.infolist()]
with zipfile.ZipFile(path, "w") as z:
    for info, data in items:
        z.writestr(info, data)
