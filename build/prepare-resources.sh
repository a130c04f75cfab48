#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied by Maven into <build>/aar) onto the class path and makes the
# R classes and the resource package with Debian's aapt, as ../shared/BUILD-NOTES.md describes.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$build/aar-unpacked
rm -rf "$unpacked" "$build/generated-sources/r"
mkdir -p "$unpacked" "$build/classes" "$build/generated-sources/r" "$build/test-classes/com/android/tools"

res_args=(-S "$root/src/main/res")
packages=(com.weldalia.common cn.weldalia.www.runback cn.weldalia.www.shapeview cn.weldalia.exoplayer2lib)
for aar in "$build"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$build/classes" -x 'META-INF/*' 2>/dev/null || true
    # Kotlin finds a library's top-level functions through its module file.
    [ -f "$jar" ] && unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$build/classes" 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 10 reads <id name="x"/> in a values file as a misplaced tag: write it as an item.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    # It also takes a forward @id/ reference in a layout only when written as a new id.
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview's R is a file of the first commit, with its ids pinned in res/values/public.xml.
  if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$build/generated-sources/r" \
  --extra-packages "$extra" -F "$build/resources.ap_"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_custom_package=quarelor.system.dlgk.com.arcgis_app
PROPS
