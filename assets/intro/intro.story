intro/frame_%d.png
3
3
3
