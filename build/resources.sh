#!/usr/bin/env bash
# Called by the pom (generate-sources): puts the classes of the unpacked AARs on the class path
# (target/classes, target/test-classes for test-scope AARs), runs aapt on the app's and the support
# library's resources (R.java and the resource apk that Robolectric reads) and writes Robolectric's
# test_config.properties.
set -euo pipefail
framework_res=$1
top=$(cd "$(dirname "$0")/.." && pwd)
target=${2:-$top/target}
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# Each AAR unpacked beside itself; its classes go on the class path, those of test scope
# (Robolectric's androidx.test ones) on the test class path only.
for aar in $(find "$aars" -name '*.aar' | sort); do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then unzip -q -o "$aar" -d "$dir"; fi
  dest=$target/classes
  case "$dir" in "$aars/androidx/test/"*) dest=$target/test-classes ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]; fi
  done
done

# Resources: the app's, then the libraries' (the support library and the others that bring
# resources; not androidx, whose core repeats the support library's), each with its package.
res_args=(-S "$top/src/main/res")
packages=()
for dir in $(find "$aars" -name AndroidManifest.xml -not -path "$aars/androidx/*" -printf '%h\n' | sort); do
  case "$dir" in "$aars/com/android/support/"*) ;; *) [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$top/src/main/assets" \
  -I "$framework_res" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/sucworld.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$target/sucworld.ap_
android_custom_package=com.britera.sucworld
PROPS
