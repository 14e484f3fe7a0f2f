#!/usr/bin/env bash
# Makes two small test templates (t1, t2) for TemplateServer with ffmpeg: make-templates.sh <root> <package>
set -euo pipefail
dir="$1/$2"
mkdir -p "$dir/thumbs" "$dir/thumbvideo" "$dir/blend"
ff() { local out="$1"; shift; [ -s "$out" ] || ffmpeg -loglevel error -y "$@" "$out"; }
src() { # <name> <size> <duration>
  if [ "$1" = t1 ]; then echo "testsrc2=size=$2:rate=25:duration=$3"; else echo "color=c=0x2060c0:size=$2:rate=25:duration=$3"; fi
}
declare -A blend=([t1]=0xff000080 [t2]=0x00ff0080)
for t in t1 t2; do
  ff "$dir/$t.mp4" -f lavfi -i "$(src $t 320x568 2)" -c:v libx264 -pix_fmt yuv420p
  ff "$dir/thumbs/$t.png" -f lavfi -i "$(src $t 160x284 1)" -frames:v 1
  ff "$dir/thumbvideo/$t.mp4" -f lavfi -i "$(src $t 160x284 1)" -c:v libx264 -pix_fmt yuv420p
  ff "$dir/blend/$t.png" -f lavfi -i "color=c=${blend[$t]}:s=320x568,format=rgba" -frames:v 1
done
