#!/usr/bin/env bash
# Build step run by Maven (no Android Gradle plugin here): unpacks each AAR and puts its classes.jar on
# the class path, makes R for the app and every library package with Debian's aapt, writes the
# resource package, and points Robolectric at it through test_config.properties.
set -euo pipefail
aars=$1 gen=$2 target=$3
cd "$(dirname "$0")/.."
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$aars"/*.aar; do
    d=${aar%.aar}
    [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$aar")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    case $pkg in
        androidx.test*) out=$target/test-classes ;;
        *) out=$target/classes; pkgs+=("$pkg"); [ -d "$d/res" ] && res+=(-S "$d/res") ;;
    esac
    [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/app.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=zenvotia.sim2gmcommerce
PROPS
