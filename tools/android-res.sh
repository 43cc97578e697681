#!/usr/bin/env bash
# Merge app + AAR resources with Debian's aapt (framework-res = API 29):
#   1. unpack every AAR (jar tool from the JDK), patch aapt2-only syntax that aapt v1 rejects
#   2. aapt: app R.java + merged R.txt + binary resources APK (what Robolectric's binary mode loads)
#   3. per-library R.java (only the library's own symbols from its R.txt, ids taken from the merged R.txt),
#      like AGP does -- much smaller than aapt --extra-packages (which copies the full R into every package)
# usage: android-res.sh <manifest> <app-res-dir> <aar-files-dir> <unpack-dir> <R-java-out-dir> <resources-apk-out> [extra-R-packages]
set -euo pipefail
manifest=$1; appres=$2; aarfiles=$3; aars=$4; gen=$5; apk=$6; extra=${7:-}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$(dirname "$apk")"
for f in "$aarfiles"/*.aar; do
  d="$aars/$(basename "$f" .aar)"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
done

# aapt2-only syntax that aapt (v1) rejects, rewritten in the unpacked copies:
#   <id name="x"/>                              -> <item type="id" name="x"/>   ("Found tag id where item is expected")
#   <attr format="float" name="android:alpha"/>  -> <attr name="android:alpha"/> ("Attribute "android:alpha" has already been defined")
#   "@id/x" forward references in layouts etc.   -> "@+id/x"  ("No resource found that matches the given name")
find "$aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
find "$aars" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

res=()
for d in "$aars"/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then res+=(-S "${d}res"); fi
done
(set -x; aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$fw" ${extra:+--extra-packages "$extra"} \
  -S "$appres" "${res[@]}" \
  -J "$gen" --output-text-symbols "$gen" -F "$apk")

for d in "$aars"/*/; do
  [ -s "${d}R.txt" ] || continue
  pkg=$(tr '\n' ' ' < "${d}AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  out="$gen/${pkg//.//}/R.java"; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    { k = $2 " " $3
      if (!(k in val)) { missing++; next }   # stale symbol of an older dependency (e.g. constraintlayout 2.0.1 lists appcompat 1.2.0 drawables)
      if (!($2 in seen)) { seen[$2] = 1; order[++n] = $2 }
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[k] ";\n" }
    END { if (missing) print "note: " pkg ": skipped " missing " symbols absent from merged resources" > "/dev/stderr"
          print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$gen/R.txt" "${d}R.txt" > "$out"
done
mv "$gen/R.txt" "$(dirname "$apk")/R.txt"
