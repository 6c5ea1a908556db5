#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes onto the class path, their res/ to aapt)
# and makes R with Debian's aapt. Run by pom.xml at generate-sources: aar-and-r.sh AAR_DIR R_DIR
set -euo pipefail
aar_dir=$1 r_dir=$2
classes=target/classes test_classes=target/test-classes
mkdir -p "$classes" "$test_classes" "$r_dir"
res_args=() packages=()
unpack() { # aar, where its classes go
  local name x
  name=$(basename "$1" .aar) x="$aar_dir/x/$name"
  rm -rf "$x" && mkdir -p "$x" && unzip -qo "$1" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$2" -x 'META-INF/*'
  if [ "$2" = "$classes" ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    res_args+=(-S "$x/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$aar_dir"/main/*.aar; do unpack "$aar" "$classes"; done
for aar in "$aar_dir"/test/*.aar; do
  [ -f "$aar_dir/main/$(basename "$aar")" ] || unpack "$aar" "$test_classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$r_dir" --extra-packages "$extra" \
  -F target/resources.ap_
