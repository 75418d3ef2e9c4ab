#!/bin/bash
# Unpacks the AARs; makes R for the app and for every library package, and target/resources.ap_ for Robolectric.
set -e
# Maven puts no AAR on a class path: each AAR is unpacked and its classes go into the output
# folder, which is on both the compile and the test class path.
aars=target/aar
for f in target/aars/*.aar; do
  d="$aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d target/classes -x "META-INF/*" || [ $? = 11 ]; }
  fi
done
res=() pkgs=()
for d in "$aars"/*/; do
  case "$d" in */androidx.core.*) continue ;; esac  # classes only: its resources clash with the support library's
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# androidx.core's classes (taptargetview's ViewCompat) need its R.id entries: its ids are given
# to aapt on their own, without the attributes that clash.
for d in "$aars"/androidx.core.core-*/; do
  mkdir -p target/androidx-core-ids/values
  { echo '<resources>'; grep -o '<item [^>]*type="id"[^>]*/>' "$d/res/values/values.xml"; echo '</resources>'; } \
    > target/androidx-core-ids/values/ids.xml
  res+=(-S target/androidx-core-ids) pkgs+=(androidx.core)
done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$extra" -F target/resources.ap_
