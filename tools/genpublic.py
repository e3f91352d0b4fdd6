#!/usr/bin/env python3
"""Regenerate src/main/res/values/public.xml (and ids.xml for pinned ids) from the first commit's
R.java files: every resource that exists under src/main/res and has a constant in some R.java is
pinned to that constant's value. Run after adding or removing resources."""
import os, re, glob
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
consts = {}
for f in glob.glob(root + '/src/main/java/**/R.java', recursive=True):
    src = open(f, encoding='utf-8').read()
    for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', src, re.S):
        t = m.group(1)
        if t == 'styleable':
            continue
        for n, v in re.findall(r'int (\w+)=(0x7f[0-9a-f]{6});', m.group(2)):
            consts.setdefault(t, {})[n] = v
res = root + '/src/main/res'
exist = {}
ids = set()
for d in os.listdir(res):
    base = d.split('-')[0]
    for f in os.listdir(os.path.join(res, d)):
        p = os.path.join(res, d, f)
        text = open(p, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
        ids.update(re.findall(r'@\+id/(\w+)', text))
        if base == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            for tag, n in re.findall(r'<(string|style|color|attr|dimen|bool|integer|array|string-array|drawable)\s+name="([\w.]+)"', text):
                tag = {'string-array': 'array'}.get(tag, tag)
                exist.setdefault(tag, set()).add(n)
            for n in re.findall(r'<item\s+type="id"\s+name="(\w+)"', text) + re.findall(r'<item\s+name="(\w+)"\s+type="id"', text):
                ids.add(n)
        else:
            exist.setdefault(base, set()).add(f.split('.')[0])
exist.setdefault('id', set()).update(ids)
pub, pinned_ids = [], []
for t in sorted(exist):
    for n in sorted(exist[t]):
        v = consts.get(t, {}).get(n)
        if v:
            pub.append('    <public type="%s" name="%s" id="%s"/>' % (t, n, v))
            if t == 'id':
                pinned_ids.append(n)
open(res + '/values/public.xml', 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Pins each resource that has a constant in the R.java files to that value. -->\n<resources>\n' + '\n'.join(pub) + '\n</resources>\n')
open(res + '/values/ids.xml', 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join('    <item type="id" name="%s"/>\n' % n for n in pinned_ids) + '</resources>\n')
print('pinned', len(pub), 'ids', len(pinned_ids))
