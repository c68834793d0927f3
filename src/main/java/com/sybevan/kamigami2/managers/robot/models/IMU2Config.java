/*
 * Keeps IMU trigger settings in one 17-byte array and exposes them through seven groups of
 * BitField objects, each built on a starting byte within that array. The groups start at bytes 0,
 * 2, 4, 6, 8, 11 and 14, so the last one ends at the array's end. Every BitField is handed the
 * same array, so a write through one lands in the bytes the others are built on.
 */
package com.sybevan.kamigami2.managers.robot.models;

import com.sybevan.kamigami2.utils.bytearray.BitField;

/**
 * Local config for IMU trigger activity, packed as bit fields in a 17-byte buffer.
 */
public class IMU2Config {

	/**
	 * This is public and allocated before any constructor body runs, so the copy constructor has a
	 * target. The groups receive this reference during init, so assigning a new array here later
	 * does not rebind them.
	 */
	public byte buffer[] = new byte[17];

	public IMU2Config() {
		init();
	}

	/**
	 * Copies the first 17 bytes, so later changes to the caller's array do not reach this object.
	 * A shorter array makes System.arraycopy throw IndexOutOfBoundsException, and a null one
	 * throws NullPointerException.
	 */
	public IMU2Config(byte[] buffer) {
		System.arraycopy(buffer, 0, this.buffer, 0, 17);
		init();
	}

	public SigMotion motion;
	public Tap tap;
	public Orientation orientation;
	public Flat flat;
	public LowG lowg;
	public HighG highg;
	public LowMotion lowmotion;

	/**
	 * Builds all seven groups on the current buffer; both constructors call this, and the copy
	 * constructor calls it only after the bytes are in place.
	 */
	private void init() {
		motion = new SigMotion(buffer, 0);
		tap = new Tap(buffer, 2);
		orientation = new Orientation(buffer, 4);
		flat = new Flat(buffer, 6);
		// LowG, HighG and LowMotion get three bytes each (8-10, 11-13, 14-16), while the groups
		// before them get two.
		lowg = new LowG(buffer, 8);
		highg = new HighG(buffer, 11);
		lowmotion = new LowMotion(buffer, 14);
	}

	/**
	 Low motion detection: per-axis enables, no-motion enable, slow and no motion settings.
	 */
	public class LowMotion {
		public BitField enableX;
		public BitField enableY;
		public BitField enableZ;
		public BitField enableNo;

		public Slow slow;
		public No no;

		public LowMotion(byte[] buffer, int address) {
			enableX = new BitField(buffer, address, 1, 0);
			enableY = new BitField(buffer, address, 1, 1);
			enableZ = new BitField(buffer, address, 1, 2);
			enableNo = new BitField(buffer, address, 1, 3);

			// Slow and No are built from the same buffer and address, with duration arguments (2,
			// 4) and (6, 4) that start at the same value, so they are two views over this group's
			// bytes rather than separate storage.
			slow = new Slow(buffer, address);
			no = new No(buffer, address);
		}

		/**
		 * Slow and No are inner classes of LowMotion, so each needs a LowMotion instance to be
		 * created.
		 */
		public class Slow {
			public BitField duration;
			public BitField threshold;

			public Slow(byte[] buffer, int address) {
				duration = new BitField(buffer, address, 2, 4);
				threshold = new BitField(buffer, address, 8, 6);
			}
		}

		public class No {
			public BitField duration;
			public BitField threshold;

			public No(byte[] buffer, int address) {
				duration = new BitField(buffer, address, 6, 4);
				threshold = new BitField(buffer, address, 8, 10);

			}
		}

	}

	/**
	 High-g detection: per-axis enables, hysteresis, threshold and duration.
	 */
	public class HighG {
		public BitField enableX;
		public BitField enableY;
		public BitField enableZ;
		public BitField hysteresis;
		public BitField threshold;
		public BitField duration;

		public HighG(byte[] buffer, int address) {
			enableX = new BitField(buffer, address, 1, 0);
			enableY = new BitField(buffer, address, 1, 1);
			enableZ = new BitField(buffer, address, 1, 2);
			hysteresis = new BitField(buffer, address, 2, 3);
			threshold = new BitField(buffer, address, 8, 5);
			duration = new BitField(buffer, address, 8, 13);
		}
	}

	/**
	 Low-g detection: enable, mode, hysteresis, threshold and duration.
	 */
	public class LowG {
		public BitField enable;
		public BitField mode;
		public BitField hysteresis;
		public BitField threshold;
		public BitField duration;

		public LowG(byte[] buffer, int address) {
			enable = new BitField(buffer, address, 1, 0);
			mode = new BitField(buffer, address, 1, 1);
			hysteresis = new BitField(buffer, address, 2, 2);
			threshold = new BitField(buffer, address, 8, 4);
			duration = new BitField(buffer, address, 8, 12);
		}
	}

	/**
	 Flat detection: enable, hold time, hysteresis and theta.
	 */
	public class Flat {
		public BitField enable;
		public BitField holdTime;
		public BitField hysteresis;
		public BitField theta;

		public Flat(byte[] buffer, int address) {
			enable = new BitField(buffer, address, 1, 0);
			holdTime = new BitField(buffer, address, 2, 1);
			hysteresis = new BitField(buffer, address, 3, 3);
			theta = new BitField(buffer, address, 6, 6);
		}
	}

	/**
	 Orientation detection: enable, mode, blocking mode, hysteresis and theta.
	 */
	public class Orientation {
		public BitField enable;
		public BitField mode;
		public BitField blockingMode;
		public BitField hysteresis;
		public BitField theta;

		public Orientation(byte[] buffer, int address) {
			enable = new BitField(buffer, address, 1, 0);
			mode = new BitField(buffer, address, 2, 1);
			blockingMode = new BitField(buffer, address, 2, 3);
			hysteresis = new BitField(buffer, address, 2, 5);
			theta = new BitField(buffer, address, 6, 7);
		}
	}

	/**
	 Tap detection: single and double tap enables, shock and quiet duration flags, threshold and double tap duration.
	 */
	public class Tap {
		public BitField enableTap1;
		public BitField enableTap2;
		public BitField enableShockDuration;
		public BitField enableQuietDuration;
		public BitField threshold;
		public BitField tap2Duration;

		public Tap(byte[] buffer, int address) {
			enableTap1 = new BitField(buffer, address, 1, 0);
			enableTap2 = new BitField(buffer, address, 1, 1);
			enableShockDuration = new BitField(buffer, address, 1, 2);
			enableQuietDuration = new BitField(buffer, address, 1, 3);
			threshold = new BitField(buffer, address, 5, 4);
			tap2Duration = new BitField(buffer, address, 3, 9);
		}
	}

	/**
	 Significant and any motion detection: per-axis enables, significant enable, any and significant motion settings.
	 */
	public class SigMotion {
		public BitField enableX;
		public BitField enableY;
		public BitField enableZ;
		public BitField enableSignificant;

		public Any any;
		public Significant significant;

		public SigMotion(byte[] buffer, int address) {

			enableX = new BitField(buffer, address, 1, 0);
			enableY = new BitField(buffer, address, 1, 1);
			enableZ = new BitField(buffer, address, 1, 2);
			enableSignificant = new BitField(buffer, address, 1, 3);

			// Any and Significant also share the buffer and address, and Any.duration and
			// Significant.skip are built with identical arguments (2, 4).
			any = new Any(buffer, address);
			significant = new Significant(buffer, address);
		}

		/**
		 * The Significant and Any constructors are package-private, so only code in this package
		 * can build them directly.
		 */
		public class Significant {
			public BitField skip;
			public BitField proof;

			Significant(byte[] buffer, int address) {
				skip = new BitField(buffer, address, 2, 4);
				proof = new BitField(buffer, address, 2, 6);
			}

		}

		public class Any {
			public BitField duration;
			public BitField threshold;

			Any(byte[] buffer, int address) {
				duration = new BitField(buffer, address, 2, 4);
				threshold = new BitField(buffer, address, 8, 6);
				threshold.val();
			}

		}
	}


}
