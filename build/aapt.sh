#!/bin/bash
# Runs aapt v1 over the app and AAR resources (cwd: app/): target/resources.ap_, library R classes,
# test_config.properties; fails if aapt's ids for the app drift from the committed R.java.
set -e
R=..; T=target/aapt; G=target/generated-sources/r; C=target/generated-test-resources/com/android/tools
rm -rf $T $G; mkdir -p $T $G $C
act=$(sed -n '/<activity/,/>/p' $R/build/libs-test/target/aars/*ui-test-manifest*/AndroidManifest.xml | tr '\n' ' ')
sed -E -e 's/ android:(enableOnBackInvokedCallback|localeConfig|dataExtractionRules)="[^"]*"//' \
  -e "s|</application>|$act</application>|" $R/src/main/AndroidManifest.xml > $T/AndroidManifest.xml
S=(); P=()
for d in $R/build/libs-{main,test}/target/aars/*; do
  [ -d $d/res ] || continue
  S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S $R/src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $G --extra-packages $(IFS=:; echo "${P[*]}") -F target/resources.ap_
mv $G/com/solrelin/tpcontrol/R.java $T/R.java
sed -i -E 's/(int ColorStateListItem_lStar *= *([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar=\2;/' $G/androidx/core/R.java
ids() { awk '/class [a-z]+ *\{/{for(i=1;i<=NF;i++)if($i=="class")t=$(i+1)} match($0,/int [A-Za-z_0-9]+ *= *0x[0-9a-f]+/){s=substr($0,RSTART+4,RLENGTH-4);gsub(/ /,"",s);print t"."s}' $1 | sort; }
drift=$(comm -23 <(ids $R/src/main/java/com/solrelin/tpcontrol/R.java) <(ids $T/R.java))
[ -z "$drift" ] || { echo "R.java drift: $drift"; exit 1; }
echo "android_resource_apk=$(pwd)/target/resources.ap_" > $C/test_config.properties
