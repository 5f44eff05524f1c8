#!/usr/bin/env bash
# Called by the pom (exec-maven-plugin, generate-sources phase).
#  - unpacks the AARs Maven resolved (lists written by dependency:build-classpath)
#    * main AARs: classes.jar (+ libs/*.jar) -> target/classes, res/ -> aapt
#    * test-only AARs (Robolectric's androidx.test ones): classes.jar -> target/test-classes
#  - runs aapt: R.java for the app and every AAR package, and the resources APK
#  - writes com/android/tools/test_config.properties for Robolectric (binary resources)
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail

BASE=${1:?project basedir}
OUT=${2:?project build directory}
FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}

AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

MANIFEST="$BASE/src/main/AndroidManifest.xml"
EXPLODED="$OUT/aar/exploded"
GEN="$OUT/generated-sources/r"
APK="$OUT/resources.ap_"
CLASSES="$OUT/classes"
TEST_CLASSES="$OUT/test-classes"

rm -rf "$EXPLODED" "$GEN"
mkdir -p "$EXPLODED" "$GEN" "$CLASSES" "$TEST_CLASSES/com/android/tools"

# the lists are ':'-separated, in Maven's class-path order
read_list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN_AARS < <(read_list "$OUT/aar/main-aars.txt")
mapfile -t ALL_AARS  < <(read_list "$OUT/aar/all-aars.txt")

explode() {  # $1 = aar file, prints the folder it was unpacked into
  local name dir
  name=$(basename "$1" .aar)
  dir="$EXPLODED/$name"
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  echo "$dir"
}

add_classes() {  # $1 = exploded aar, $2 = classes folder
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
  done
  rm -rf "$2/META-INF"
}

RES_ARGS=(-S "$BASE/src/main/res")
PACKAGES=(com.galdavik.lib com.galdavik.mychild_tw)
for aar in "${MAIN_AARS[@]}"; do
  dir=$(explode "$aar")
  add_classes "$dir" "$CLASSES"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  # an R class is needed in the library's own package when its R.txt lists symbols
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    case " ${PACKAGES[*]} " in *" $pkg "*) ;; *) PACKAGES+=("$pkg") ;; esac
  fi
done

for aar in "${ALL_AARS[@]}"; do
  case " ${MAIN_AARS[*]} " in *" $aar "*) continue ;; esac
  dir=$(explode "$aar")
  add_classes "$dir" "$TEST_CLASSES"
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$APK"
set +x

cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
PROPS
echo "android-res: $(( ${#RES_ARGS[@]} / 2 )) res folders, R classes for: $EXTRA"
