#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R.java and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/aar $t/aapt $t/generated-sources/r
unpack() { # $1 aar folder, $2 classes folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar); d=$t/aar/$n
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -q -o "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ] # 11: an empty jar
    done
    rm -f "$a"
  done
}
unpack $t/aars/main $t/classes
unpack $t/aars/test $t/test-classes
res=(-S src/main/res)
pk=()
for d in $t/aar/com.android.support.appcompat-v7-* $t/aar/*; do
  case " ${res[*]} " in *" -S $d/res "*) continue;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "com.brabevel.sdk${pk:+:${pk[*]}}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -A src/main/assets --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/aapt/resources.ap_
