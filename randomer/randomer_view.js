/*
 * Shows a randomer data file inside div#randomer, as RandomerApplet draws it.
 * The data file's name is the text of this script's own element:
 * <script type="text/javascript" src="randomer/randomer_view.js">NAME</script>
 */
(function () {
	var dataFile = document.currentScript.text.trim();
	var colors = {BLACK: "000000", WHITE: "FFFFFF", RED: "FF0000", GRAY: "808080", PINK: "FFCFCF", LIGHTBLUE: "00FFFF",
		BLUE: "0000FF", GREEN: "00FF00", PURPLE: "FF00FF", ORANGE: "FFCC00", YELLOW: "FFFF00"};
	var units = ["EACH", "YEAR", "MONTH", "WEEK", "DAY", "HOUR", "MIN", "SEC"];
	// Written as \u escapes, since a page may read this file in another charset than UTF-8:
	// 毎回選択, 年替わり, 月替わり, 週替わり, 日替わり, 時替わり, 分替わり, 秒替わり; （ ）; データファイルが見つかりません。
	var cycleNames = ["\u6bce\u56de\u9078\u629e", "\u5e74\u66ff\u308f\u308a", "\u6708\u66ff\u308f\u308a", "\u9031\u66ff\u308f\u308a", "\u65e5\u66ff\u308f\u308a", "\u6642\u66ff\u308f\u308a", "\u5206\u66ff\u308f\u308a", "\u79d2\u66ff\u308f\u308a"];

	// "#8000" gives "#008000", a named colour its code; anything else gives null.
	function parseColor(value) {
		if (value.charAt(0) === "#") {
			return /^[0-9a-fA-F]{1,6}$/.test(value.substring(1)) ? "#" + ("00000" + value.substring(1)).slice(-6) : null;
		}
		var code = colors[value.toUpperCase()];
		return code ? "#" + code : null;
	}

	// The same number throughout the current year, month, ... or second, varied by seed.
	function periodKey(cycle, seed) {
		var now = new Date();
		var parts = [now.getFullYear(), now.getMonth(), now.getDate(), now.getHours(), now.getMinutes(), now.getSeconds()];
		if (cycle === 3) {
			return seed + ":" + parts[0] + "w" + Math.floor((now - new Date(parts[0], 0, 1)) / 604800000);
		}
		return seed + ":" + parts.slice(0, cycle > 3 ? cycle - 1 : cycle).join("-");
	}

	function pick(count, cycle, seed, salt) {
		if (cycle === 0) {
			return Math.floor(Math.random() * count);
		}
		var key = periodKey(cycle, seed) + ":" + salt;
		var hash = 7;
		for (var i = 0; i < key.length; ++i) {
			hash = (hash * 31 + key.charCodeAt(i)) % 1000000007;
		}
		return hash % count;
	}

	// Reads the lines as DataParser.parse does; lines it cannot read are skipped.
	function parse(text) {
		var data = {topColor: "#000000", sections: []};
		var seed = "0", cycle = 0, showCycle = false, titleColor = "#000000", elemColor = "#000000";
		var section = null;
		// A section takes the CYCLE and SHOWCYCLE in force when the next TITLE or the end is read.
		function close() {
			if (section) {
				section.cycle = cycle;
				section.showCycle = showCycle;
			}
		}
		text.split(/\r?\n/).forEach(function (line) {
			line = line.replace(/^[ \t]+/, "");
			var pos = line.indexOf("=");
			if (line.charAt(0) === "#" || pos === -1) {
				return;
			}
			var key = line.substring(0, pos).toUpperCase(), value = line.substring(pos + 1);
			var color = parseColor(value);
			if (key === "ELEM" && section) {
				section.elems.push({text: value, color: elemColor});
			} else if (key === "TITLE") {
				close();
				section = {title: value, color: titleColor, elems: []};
				data.sections.push(section);
			} else if (key === "CYCLE" && units.indexOf(value.toUpperCase()) !== -1) {
				cycle = units.indexOf(value.toUpperCase());
			} else if (key === "SHOWCYCLE" && /^[yn]$/i.test(value)) {
				showCycle = value.toLowerCase() === "y";
			} else if (key === "ELEMCOLOR" && color) {
				elemColor = color;
			} else if (key === "TITLECOLOR" && color) {
				titleColor = color;
			} else if (key === "BGCOLOR" && color) {
				data.bgColor = color;
			} else if (key === "TOPCOLOR" && color) {
				data.topColor = color;
			} else if (key === "BACKGROUND" || key === "TOPTITLE") {
				data[key] = value;
			} else if (key === "SEED") {
				seed = value;
			}
		});
		close();
		data.seed = seed;
		return data;
	}

	function line(parent, className, text, color) {
		var element = document.createElement("div");
		element.className = className;
		element.textContent = text;
		element.style.color = color;
		parent.appendChild(element);
	}

	function show(view, data) {
		view.style.backgroundColor = data.bgColor || "#FFFFFF";
		if (data.BACKGROUND) {
			view.style.backgroundImage = "url(\"randomer/" + data.BACKGROUND + "\")";
		}
		if (data.TOPTITLE !== undefined) {
			line(view, "randomer-top", data.TOPTITLE, data.topColor);
		}
		data.sections.forEach(function (section, index) {
			if (section.elems.length === 0) {
				return;
			}
			var elem = section.elems[pick(section.elems.length, section.cycle, data.seed, index)];
			line(view, "randomer-title", section.title + (section.showCycle ? "\uff08" + cycleNames[section.cycle] + "\uff09" : ""), section.color);
			line(view, "randomer-elem", elem.text, elem.color);
		});
	}

	window.addEventListener("load", function () {
		var view = document.getElementById("randomer");
		return fetch("randomer/" + dataFile).then(function (response) {
			if (!response.ok) {
				throw new Error(response.status);
			}
			return response.text();
		}).then(function (text) {
			show(view, parse(text));
		}).catch(function () {
			view.textContent = "\u30c7\u30fc\u30bf\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3002";
		});
	});
})();
