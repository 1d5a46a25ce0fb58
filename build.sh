#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library AARs, makes R with aapt and
# writes Robolectric's test config and the stand-in server's key store.
set -euo pipefail
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [[ -f "$dir/classes.jar" ]]; then
        unzip -qo "$dir/classes.jar" -d "$T/classes" || [[ $? == 11 ]]
    fi
    [[ -d "$dir/res" ]] && res+=(-S "$dir/res")
    if [[ -s "$dir/R.txt" ]]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melvoza.mingle
CONF
if [[ ! -f "$T/stubserver.p12" ]]; then
    keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=www.chat-service.example -storetype PKCS12 -keystore "$T/stubserver.p12" \
        -storepass changeit -keypass changeit \
        -ext SAN=$(sed 's/^127.0.0.1 /dns:/; s/ /,dns:/g' stubs/hosts) >/dev/null 2>&1
fi
