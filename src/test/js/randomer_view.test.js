// Runs randomer/randomer_view.js against a small stand-in for a page that holds the editor's tags.
const test = require("node:test");
const assert = require("node:assert");
const fs = require("node:fs");
const path = require("node:path");
const vm = require("node:vm");

const root = path.join(__dirname, "..", "..", "..");
const script = fs.readFileSync(path.join(root, "randomer", "randomer_view.js"), "utf-8");

function element() {
	return {style: {}, children: [], textContent: "", appendChild(child) { this.children.push(child); }};
}

async function showPage(dataFile, files) {
	const view = element();
	let onLoad;
	vm.runInNewContext(script, {
		document: {currentScript: {text: "\n" + dataFile + " "}, getElementById: (id) => id === "randomer" ? view : null, createElement: element},
		window: {addEventListener: (type, listener) => { if (type === "load") onLoad = listener; }},
		fetch: async (url) => url in files ? {ok: true, text: async () => files[url]} : {ok: false, status: 404},
	});
	await onLoad();
	return view;
}

test("shows the top title and each title with one of its own elements", async () => {
	const text = fs.readFileSync(path.join(root, "randomer", "sample.txt"), "utf-8")
		+ "\n# not read\n\tTitleColor=red\nTITLE=なし\nno equals sign\nTITLE=後\nELEMCOLOR=#zz\nELEM=一つ\nSHOWCYCLE=y\nCYCLE=sec\n";
	const view = await showPage("sample.txt", {"randomer/sample.txt": text});
	const shown = view.children.map((c) => [c.className, c.textContent, c.style.color]);
	assert.deepStrictEqual(shown[0], ["randomer-top", "今日のおすすめ", "#cc0000"]);
	assert.strictEqual(view.style.backgroundColor, "#ffffcc");
	assert.deepStrictEqual(shown[1], ["randomer-title", "今日の果物（日替わり）", "#008000"]);
	assert.ok(["みかん,#ff8800", "りんご,#cc0000", "メロン,#008000"].includes(shown[2][1] + "," + shown[2][2]));
	assert.deepStrictEqual(shown[3], ["randomer-title", "ラッキーカラー", "#0000ff"]);
	assert.ok(["赤", "青", "緑"].includes(shown[4][1]));
	assert.deepStrictEqual(shown.slice(5), [["randomer-title", "後（秒替わり）", "#FF0000"], ["randomer-elem", "一つ", "#00cc00"]]);
});

test("shows the not-found message for a data file that cannot be read", async () => {
	const view = await showPage("none.txt", {});
	assert.strictEqual(view.textContent, "データファイルが見つかりません。");
	assert.strictEqual(view.children.length, 0);
});
