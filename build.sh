#!/bin/sh
set -e
b=build
c=$b/node_modules/@capacitor/android/capacitor/src/main
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -retrieve "$b/lib/[artifact]-[revision].[ext]"
npm i --prefix $b @capacitor/android@6.2.2
cp=$(echo $b/lib/*.jar | tr ' ' :)
pk=com.getcapacitor.android
for a in $b/lib/*.aar; do
    d=${a%.aar}
    unzip -qo $a -d $d
    cp=$cp:$d/classes.jar
    pk=$pk:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
    [ ! -d $d/res ] || aapt2 compile --dir $d/res -o $d.zip
done
aapt2 compile --dir $c/res -o $b/lib/capacitor.zip
aapt2 compile --dir src/main/res -o $b/app.zip
awk -F'[ =;]+' '/class/ { t = $6 } /0x/ { if (t == "style") gsub("_", ".", $5); print "cn.sytavo.app:" t "/" $5 "=" $6 }' \
    src/main/java/cn/sytavo/app/R.java > $b/ids.txt
aapt2 link -o $b/app.apk -I $b/lib/android-all-*.jar --manifest src/main/AndroidManifest.xml -A src/main/assets -A $c/assets \
    --auto-add-overlay $(printf ' -R %s' $b/lib/*.zip $b/app.zip) --stable-ids $b/ids.txt --java $b/gen --extra-packages $pk
rm $b/gen/cn/sytavo/app/R.java
javac -d $b/classes -cp $cp $(find src $c/java $b/gen -name '*.java')
java -cp $cp:$b/classes:src/test/resources org.junit.runner.JUnitCore cn.sytavo.app.MainActivityTest
