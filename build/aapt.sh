#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (their classes onto the class path) and makes R and the
# resource apk with Debian's aapt. Called by the pom in generate-sources: aapt.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
target=target
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=() packages=()
unpack() { # unpack <list file> <classes dir>
  [ -s "$1" ] || return 0
  { tr ":" "\n" < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    dir="$target/aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' \
        -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    echo "$dir"
  done
}
tr ':' '\n' < "$target/aars-main.txt" 2>/dev/null | grep -vxFf - <(tr ':' '\n' < "$target/aars-test.txt" 2>/dev/null) \
  | paste -sd: > "$target/aars-test-only.txt" || true
unpack "$target/aars-test-only.txt" "$target/test-classes" > "$target/aars-test.dirs"
unpack "$target/aars-main.txt" "$target/classes" > "$target/aars-main.dirs"
while read -r dir; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < "$target/aars-main.dirs"
extra=$(IFS=:; echo "${packages[*]:-}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f --auto-add-overlay -0 db -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" ${extra:+--extra-packages "$extra"} \
  -m -J "$target/generated-sources/r" -F "$target/resources.ap_"
