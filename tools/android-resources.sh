#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs, puts their classes on the
# class path (target/classes), makes R with Debian's aapt, tells Robolectric where the app's
# resources are, and makes the key store of the shop server's stand-in (stubs/shop-server).
set -euo pipefail
base=$1 target=$2 password=$3
aar=$target/aar
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"

res_args=() packages=()
for f in "$aar"/*.aar; do
    d=${f%.aar}
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    fi
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$target/classes" -x 'META-INF/*'
    done
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.obbedor.onlineshop
PROPS

# TLS key of the shop server's stand-in, valid for every host that its hosts file names;
# made again when the hosts file is newer than it.
if [ "$base/stubs/shop-server/hosts" -nt "$target/shop-server.jks" ]; then
    rm -f "$target/shop-server.jks"
    san=$(grep -v '^#' "$base/stubs/shop-server/hosts" | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sort -u | sed 's/^/dns:/' | paste -sd, -)
    keytool -genkeypair -keyalg RSA -keysize 2048 -alias shop -dname CN=shop-server -validity 3650 \
        -ext "SAN=$san" -keystore "$target/shop-server.jks" -storepass "$password" -keypass "$password" >/dev/null 2>&1
fi
