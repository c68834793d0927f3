#!/bin/bash
# Unpacks the aar libraries that maven-dependency-plugin copied to target/aars: their classes go
# to target/classes, their resources are compiled with the app's into target/resources.ap_ and R.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
# Nothing to do when the resource apk is newer than every input.
if [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml scripts pom.xml -newer $T/resources.ap_ | head -1)" ]; then
  exit 0
fi
rm -rf $T/aar $T/res-zips $T/generated-sources/r
mkdir -p $T/aar $T/res-zips $T/generated-sources/r $T/classes
zips=()
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $T/res-zips/$name.zip
    packages+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2))
    # androidx libraries repeat the support library's resources: they overlay them, not clash.
    [[ ${packages[-1]} == androidx.* ]] && zips+=(-R)
    zips+=($T/res-zips/$name.zip)
  fi
done
aapt2 compile --dir src/main/res -o $T/res-zips/app.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK_RES" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --extra-packages "$extra" --java $T/generated-sources/r --stable-ids scripts/stable-ids.txt \
  -A src/main/assets -o $T/resources.ap_ "${zips[@]}" $T/res-zips/app.zip
