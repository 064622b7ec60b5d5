#!/bin/bash
# Unzips (once) each copied AAR to target/aars/<name>/ and merges its jars into target/classes.
set -e
cd target
mkdir -p classes aars
[ -f classes/.merged ] && [ -z "$(find aar-files -newer classes/.merged)" ] && exit 0
for f in aar-files/*.aar; do
  d=aars/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"
    # aapt v1 (API 29) fixes: <id name=x/> shorthand, android:lStar (API 31)
    if [ -d "$d/res" ]; then find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]*)"\s*/>|<item name="\1" type="id"/>|g' -e '/<attr name="android:lStar"\s*\/>/d' {} +; fi
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
done
touch classes/.merged
