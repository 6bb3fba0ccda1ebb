#!/usr/bin/env bash
# Called by the pom in generate-sources. Args: <project basedir> <build dir>.
# Input : <build>/android/aars-main.txt, aars-all.txt  (AAR paths, ':'-separated, dependency order,
#         written by dependency:build-classpath).
# Output: AAR classes (+ libs/*.jar) unpacked into <build>/classes (test-only AARs into <build>/test-classes),
#         R.java for the project and every AAR package in <build>/generated-sources/r,
#         the resource apk <build>/android/resources.ap_, and
#         <build>/test-classes/com/android/tools/test_config.properties for Robolectric,
#         and the resource-id holders (ViewIds, LayoutIds, ... copies of R's nested classes) beside R.
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$2
A=$OUT/android
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
bash "$BASE/tools/install-android-tools.sh"

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN < <(split "$A/aars-main.txt")
mapfile -t ALL  < <(split "$A/aars-all.txt")

# aapt2-era values syntax that aapt1 rejects, fixed in place:
#   <id name="x"/>                      -> <item type="id" name="x"/>
#   <font name="x">@font/y</font>       -> <item type="font" name="x">@font/y</item>
#   <attr format="f" name="android:a"/> -> <attr name="android:a"/>   (re-declaring a framework attr's format)
#   <dimen name="x">30%</dimen>         -> <item name="x" type="dimen" format="fraction">30%</item>
#   res/*-v30 and newer dirs           -> deleted (they use framework resources newer than framework-res 29)
#   "@id/x" in layouts etc.             -> "@+id/x"   (aapt1 rejects forward references to ids)
aapt1_compat() {
  local res=$1
  [ -d "$res" ] || return 0
  find "$res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
    -e 's#<id name=#<item type="id" name=#g' \
    -e 's#<font name=\("[^"]*"\)>\([^<]*\)</font>#<item type="font" name=\1>\2</item>#g' \
    -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g'
  find "$res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r grep -lZ '"@id/' | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
}
# unpack one AAR into $A/aar/<file name>, re-using a previous unpack of the same file
unpack() {
  local f=$1 d=$A/aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")_$(basename "$1" .aar)
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; aapt1_compat "$d/res"; touch "$d/.done"
  fi
  echo "$d"
}
# copy an AAR's classes (and bundled jars) into a class directory; keep META-INF/*.kotlin_module
classes_into() {
  local d=$1 dest=$2 j
  mkdir -p "$dest"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  return 0
}

# AAR classes go into the class dirs only when the AAR set changed (then the old ones are dropped first)
COPY_CLASSES=0
if ! cmp -s "$A/aars-all.txt" "$A/aars-all.used" 2>/dev/null || [ ! -d "$OUT/classes" ] || [ ! -d "$OUT/test-classes" ]; then
  rm -rf "$OUT/classes" "$OUT/test-classes" "$A/aars-all.used"; COPY_CLASSES=1
fi

# aapt1 has no "navigation" resource type: stage res/ with navigation/*.xml moved to xml/ and
# @navigation/ references rewritten; R.navigation is added back to the generated R classes below.
STAGED=$A/res-main
rm -rf "$STAGED"; cp -r "$BASE/src/main/res" "$STAGED"
NAV=()
if [ -d "$STAGED/navigation" ]; then
  mkdir -p "$STAGED/xml"
  for f in "$STAGED"/navigation/*.xml; do NAV+=("$(basename "$f" .xml)"); mv "$f" "$STAGED/xml/"; done
  rmdir "$STAGED/navigation"
  { grep -rl '@navigation/' "$STAGED" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
aapt1_compat "$STAGED"
RES=(-S "$STAGED"); ASSETS=(); PKGS=(); PKG_RTXT=()
[ -d "$BASE/src/main/assets" ] && ASSETS+=(-A "$BASE/src/main/assets")
declare -A IS_MAIN=()
for f in "${MAIN[@]}"; do
  IS_MAIN[$f]=1
  d=$(unpack "$f")
  [ $COPY_CLASSES = 1 ] && classes_into "$d" "$OUT/classes"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
  # an R class is needed for every library with symbols (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then PKGS+=("$p"); PKG_RTXT+=("$d/R.txt"); else echo "android-prepare: no package in $d/AndroidManifest.xml" >&2; fi
  fi
done
for f in "${ALL[@]}"; do
  [ -n "${IS_MAIN[$f]:-}" ] && continue
  d=$(unpack "$f")
  [ $COPY_CLASSES = 1 ] && classes_into "$d" "$OUT/test-classes"
done

GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
# R.java (all symbols, final ids) for the project's package, R.txt with every final id, resource apk
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  -J "$GEN" --output-text-symbols "$A" \
  -F "$A/resources.ap_"

# R.java for each AAR package with only the symbols of that AAR's R.txt (as AGP does), ids from the
# merged R.txt. (aapt --extra-packages would also work but writes every symbol into every R: ~2 MB each.)
lib_r() { # <package> <R.txt of each AAR with that package>...
  local pkg=$1 dir=$GEN/${1//.//}; shift
  mkdir -p "$dir"
  awk -v pkg="$pkg" -v merged="$A/R.txt" '
    FILENAME != merged { want[$2 " " $3] = 1; next }
    !(($2 " " $3) in want) { next }
    { type = $2; name = $3; $1 = $2 = $3 = ""; val = substr($0, 4)
      if (!(type in body)) order[++n] = type
      arr = (val ~ /^\{/) ? "[]" : ""
      gsub(/ /, "", val)
      body[type] = body[type] "    public static final int" arr " " name "=" val ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$@" "$A/R.txt" > "$dir/R.java"
}
declare -A RTXT=()
for i in "${!PKGS[@]}"; do RTXT[${PKGS[$i]}]+="${PKG_RTXT[$i]}"$'\n'; done
unset 'RTXT[$PKG]'   # the project's own R is aapt's full R.java
for p in "${!RTXT[@]}"; do
  mapfile -t files < <(printf '%s' "${RTXT[$p]}")
  lib_r "$p" "${files[@]}"
done

# put R.navigation.<graph> back (same ids as R.xml.<graph>) into the project R.java
if [ ${#NAV[@]} -gt 0 ]; then
  for r in "$GEN/${PKG//.//}/R.java"; do
    cls="    public static final class navigation {"
    for n in "${NAV[@]}"; do
      id=$(sed -n "/public static final class xml {/,/}/s/.* $n=\(0x[0-9a-f]*\);.*/\1/p" "$r")
      cls="$cls\n        public static final int $n=$id;"
    done
    awk -v add="$cls\n    }" '/^public final class R {/ {print; print add; next} {print}' "$r" > "$r.tmp" && mv "$r.tmp" "$r"
  done
fi

# resource-id holders the code imports: each a copy of one nested class of the project's R
holder() { # <package> <class> <R's nested class>
  local dir=$GEN/${1//.//}
  mkdir -p "$dir"
  { echo "package $1;"; echo; echo "public final class $2 {"
    sed -n "/^    public static final class $3 {/,/^    }/p" "$GEN/${PKG//.//}/R.java" | sed '1d;$d'
    echo "}"; } > "$dir/$2.java"
}
holder "$PKG" ViewIds id; holder "$PKG" LayoutIds layout; holder "$PKG" StringIds string
holder "$PKG" ColorRes drawable; holder "$PKG" ResourceColors color; holder "$PKG" StyleIds style
holder "$PKG" TitleIds navigation; holder payment DrawableIds drawable

cp "$A/aars-all.txt" "$A/aars-all.used"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-prepare: ${#ALL[@]} AARs (${#MAIN[@]} main), $((${#RES[@]} / 2)) res dirs, R for $PKG + ${#RTXT[@]} packages"
