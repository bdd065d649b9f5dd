package com.melronia.ggnes;

import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Stand-in for the native NES emulator core that NesView drives (a device-like part that no
 * registry serves). It runs no 6502 code: it validates the iNES header, keeps RAM, the pad bits
 * and a frame counter, and computes each 256x240 frame from the ROM's CHR tiles (the map is read
 * from PRG at $8000, one tile index per 8x8 cell, scrolled by the frame counter), with a player
 * tile moved by the D-pad and chosen by the buttons. Game Genie codes patch the PRG bytes it
 * reads. Audio is silence. Pad bit i is NesView key i (0 up, 1 down, 2 left, 3 right, 4 A, 5 B,
 * 6 select, 7 start).
 */
class NesCore {
	static final int WIDTH = 256, HEIGHT = 240;
	private static final String GENIE_LETTERS = "APZLGITYEOXUKSVN";
	private byte[] prg, chr;
	final byte[] ram = new byte[2048];
	int pad, frame;
	private final Vector<int[]> cheats = new Vector<int[]>();
	private final short[] palette = new short[4];

	NesCore() {
		setPalette(false, 0, 0);
	}

	synchronized boolean loadRom(byte[] rom) {
		int prgSize = rom.length >= 16 ? (rom[4] & 255) * 16384 : 0;
		int chrSize = rom.length >= 16 ? (rom[5] & 255) * 8192 : 0;
		int mapper = rom.length >= 16 ? ((rom[6] & 255) >> 4) | (rom[7] & 0xF0) : -1;
		if (rom.length < 16 + prgSize + chrSize || rom[0] != 'N' || rom[1] != 'E' || rom[2] != 'S' || rom[3] != 0x1A
				|| prgSize == 0 || chrSize == 0 || mapper != 0)
			return false;
		prg = new byte[prgSize];
		chr = new byte[chrSize];
		System.arraycopy(rom, 16, prg, 0, prgSize);
		System.arraycopy(rom, 16 + prgSize, chr, 0, chrSize);
		cheats.clear();
		reset();
		return true;
	}

	synchronized void reset() {
		java.util.Arrays.fill(ram, (byte) 0);
		ram[0] = (byte) (WIDTH / 2);
		ram[1] = (byte) (HEIGHT / 2);
		frame = 0;
	}

	/** CPU read: RAM at $0000-$1FFF (mirrored), PRG at $8000-$FFFF with the Genie patches applied. */
	synchronized int read(int address) {
		if (address < 0x2000)
			return ram[address & 0x7FF] & 255;
		int value = prg[(address - 0x8000) % prg.length] & 255;
		for (int[] cheat : cheats)
			if (cheat[0] == address && (cheat[2] < 0 || cheat[2] == value))
				value = cheat[1];
		return value;
	}

	synchronized void clearCheats() {
		cheats.clear();
	}

	/** Decodes a 6- or 8-letter Game Genie code to {address, value, compare (-1: none)}. */
	synchronized boolean addGenieCode(String code) {
		int[] n = new int[code.length()];
		for (int i = 0; i < n.length; i++)
			if ((n[i] = GENIE_LETTERS.indexOf(code.charAt(i))) < 0)
				return false;
		if (n.length != 6 && n.length != 8)
			return false;
		int address = 0x8000 | ((n[3] & 7) << 12) | ((n[5] & 7) << 8) | ((n[4] & 8) << 8) | ((n[2] & 7) << 4)
				| ((n[1] & 8) << 4) | (n[4] & 7) | (n[3] & 8);
		int last = n.length == 6 ? n[5] : n[7];
		int value = ((n[1] & 7) << 4) | ((n[0] & 8) << 4) | (n[0] & 7) | (last & 8);
		int compare = n.length == 6 ? -1 : ((n[7] & 7) << 4) | ((n[6] & 8) << 4) | (n[6] & 7) | (n[5] & 8);
		cheats.add(new int[] { address, value, compare });
		return true;
	}

	/** Plain grey levels, or with ntsc each level is tinted toward the hue (0-127) by tint (0-127). */
	synchronized void setPalette(boolean ntsc, int hue, int tint) {
		double angle = hue * Math.PI / 64, amount = ntsc ? tint / 256.0 : 0;
		for (int i = 0; i < 4; i++) {
			int level = i * 85;
			int r = Math.max(0, Math.min(255, (int) (level * (1 + amount * Math.cos(angle)))));
			int g = Math.max(0, Math.min(255, (int) (level * (1 + amount * Math.cos(angle - 2.094)))));
			int b = Math.max(0, Math.min(255, (int) (level * (1 + amount * Math.cos(angle + 2.094)))));
			palette[i] = (short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3));
		}
	}

	private int tilePixel(int tile, int x, int y) {
		int lo = chr[(tile * 16 + y) % chr.length], hi = chr[(tile * 16 + 8 + y) % chr.length];
		return ((lo >> (7 - x)) & 1) | (((hi >> (7 - x)) & 1) << 1);
	}

	/** Runs one frame with the pad bits; fills the RGB565 frame when it is not null. */
	synchronized void runFrame(int padBits, short[] pixels) {
		pad = padBits;
		int x = ram[0] & 255, y = ram[1] & 255;
		x = (x + ((pad >> 3) & 1) - ((pad >> 2) & 1)) & 255;
		y = (y + HEIGHT + ((pad >> 1) & 1) - (pad & 1)) % HEIGHT;
		ram[0] = (byte) x;
		ram[1] = (byte) y;
		ram[2] = (byte) pad;
		frame++;
		if (pixels == null)
			return;
		int playerTile = 0x10 + ((pad >> 4) & 15);
		for (int py = 0; py < HEIGHT; py++) {
			for (int px = 0; px < WIDTH; px++) {
				int bx = (px + frame) & 255;
				int color = tilePixel(read(0x8000 + (py >> 3) * 32 + (bx >> 3)), bx & 7, py & 7);
				int sx = (px - x) & 255, sy = py - y;
				if (sx < 8 && sy >= 0 && sy < 8 && tilePixel(playerTile, sx, sy) != 0)
					color = tilePixel(playerTile, sx, sy);
				pixels[py * WIDTH + px] = palette[color];
			}
		}
	}

	/** Fills the frame's audio samples; the stand-in gives silence. */
	int audio(short[] samples) {
		java.util.Arrays.fill(samples, (short) 0);
		return samples.length;
	}

	synchronized byte[] saveState() {
		return ByteBuffer.allocate(ram.length + 4).put(ram).putInt(frame).array();
	}

	synchronized boolean loadState(byte[] state) {
		if (state.length != ram.length + 4)
			return false;
		ByteBuffer buffer = ByteBuffer.wrap(state);
		buffer.get(ram);
		frame = buffer.getInt();
		return true;
	}
}
