# Run by Maven in generate-sources: unpacks the AARs that dependency:copy-dependencies left in
# target/aar, puts their classes where javac, kotlinc and surefire see them, links the app's and
# the AARs' resources with aapt into R.java and target/resources.ap_, and tells Robolectric where.
set -e
T=$PWD/target X=$PWD/target/aar/x
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$X/ids/values"
res=() packages=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    name=$(basename "$aar" .aar) out=$T/classes
    case $aar in */test/*) [ -e "$T/aar/main/$name.aar" ] && continue; out=$T/test-classes ;; esac
    rm -rf "${X:?}/$name" && unzip -q -o "$aar" -d "$X/$name"
    for jar in "$X/$name"/classes.jar "$X/$name"/libs/*.jar; do [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"; done
    [ "$out" = "$T/classes" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$X/$name/AndroidManifest.xml" | head -1)")
    [ -d "$X/$name/res" ] || continue
    res+=(-S "$X/$name/res")
    # aapt v1 rejects two things that aapt2 wrote; ids.xml below meets the third, @id/x before any @+id/x
    find "$X/$name/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
done
{ echo '<resources>'; grep -rhoE '@id/[A-Za-z0-9_]+' "$X"/*/res | sort -u | sed 's|@id/\(.*\)|<item type="id" name="\1"/>|'
  echo '</resources>'; } > "$X/ids/values/ids.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -S "$X/ids" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.telvitor.spinapp\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
