<script type="text/javascript">
// 正文图片：点击看大图，按可见区域加载（data-src -> src）
function detailImages() {
    return document.getElementsByTagName("img");
}

function imageUrl(img) {
    return img.getAttribute("data-src") || img.getAttribute("src") || "";
}

function loadImage(img) {
    var src = img.getAttribute("data-src");
    if (src && img.getAttribute("src") != src) {
        img.setAttribute("src", src);
    }
}

// 页面加载完成后由 App 调用：绑定点击并把图片地址列表交给 App
function pageLoadedInit() {
    var images = detailImages();
    var urls = [];
    for (var i = 0; i < images.length; i++) {
        var img = images[i];
        urls.push(imageUrl(img));
        img.onclick = function () {
            JsBridge.imageOnClick(imageUrl(this));
        };
    }
    JsBridge.pageLoadedInitDone(urls.join(","));
}

// 滚动时由 App 调用，参数为可见区域底部在页面中的位置（dp）
function onScroll(bottom) {
    var images = detailImages();
    for (var i = 0; i < images.length; i++) {
        var img = images[i];
        if (img.getBoundingClientRect().top + window.pageYOffset <= bottom) {
            loadImage(img);
        }
    }
}

function loadAllImages() {
    var images = detailImages();
    for (var i = 0; i < images.length; i++) {
        loadImage(images[i]);
    }
}
</script>
