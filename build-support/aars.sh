#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied into target/aar-files on the class paths
# (compile scope into target/classes, test scope into target/test-classes), then has Debian's aapt
# build the resource APK and R.java for the app and for each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/aars" "$T/generated-sources/r"

unpack_jar() { # jar dest
  local n
  n=$(unzip -Z1 "$1" | grep -vc '^META-INF/' || true)
  if [ "$n" -gt 0 ]; then
    unzip -qo "$1" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]
  fi
}

res_dirs=()
packages=()
for scope in compile runtime test provided; do
  [ -d "$T/aar-files/$scope" ] || continue
  case $scope in test) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  for aar in "$T/aar-files/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unpack_jar "$dir/classes.jar" "$dest"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unpack_jar "$j" "$dest"; done
    if [ "$scope" != test ] && [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
      [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    fi
  done
done

# a stand-in under stubs/ that replaces a served class wins over the AAR's copy of it
if [ -d stubs/src/main/java ]; then
  (cd stubs/src/main/java && find . -name '*.java') | while read -r f; do
    base=$T/classes/${f%.java}
    rm -f "$base.class" "$base"\$*.class
  done
fi

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" "${extra[@]}" -F "$T/resources.ap_"

# Robolectric reads the APK built above (binary resources mode)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ir.evlerix.rest.zytoon
PROPS
