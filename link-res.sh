#!/usr/bin/env bash
# Packages src/main/res and the manifest into target/resources.ap_ with aapt2, keeping every
# resource at the id that the checked-in R.java gives it (aapt2 --stable-ids).
set -euo pipefail
cd "$(dirname "$0")"
out=target/res
rm -rf "$out"; mkdir -p "$out"
# Value names that res/values spells with dots (styles such as AppTheme.Light).
dotted=$(grep -rhoE 'name="[A-Za-z0-9_]+\.[A-Za-z0-9_.]+"' src/main/res/values* 2>/dev/null | sed 's/name="//; s/"$//' | sort -u || true)
awk -v dotted="$dotted" '
  BEGIN { n = split(dotted, d, "\n"); for (i = 1; i <= n; i++) { k = d[i]; gsub(/\./, "_", k); dot[k] = d[i] } }
  /public static final class / { type = $5; next }
  type != "styleable" && /public static final int [A-Za-z0-9_]+=0x/ {
    split($5, kv, "="); name = kv[1]; sub(/;$/, "", kv[2])
    if (type == "style" && name in dot) name = dot[name]
    print "com.ralsalia.ntsmk:" type "/" name " = " kv[2]
  }' src/main/java/com/ralsalia/ntsmk/R.java > "$out/stable-ids.txt"
aapt2 compile --legacy --dir src/main/res -o "$out/compiled.zip"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link --manifest src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  --stable-ids "$out/stable-ids.txt" "${assets[@]}" -o target/resources.ap_ "$out/compiled.zip"
