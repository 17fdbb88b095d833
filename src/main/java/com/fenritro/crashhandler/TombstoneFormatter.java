/*
 * Decodes a protocol-buffer-encoded crash record from a stream and renders it as a plain-text
 * crash report. format drives readTombstone, which walks top-level fields with a WireReader, keeps
 * scalars in a Tombstone, and passes nested messages as byte arrays to parseSignal, parseCause and
 * parseThread/parseFrame, each running its own WireReader over those bytes. Reading stops once the
 * thread map entry keyed by the recorded tid is decoded, so the tid field must precede the threads
 * field for a match. If the stream ends inside a field, what was gathered is still rendered when
 * plausible, marked as truncated.
 */
package com.fenritro.crashhandler;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class TombstoneFormatter
{
	/**
	 * Upper bound in bytes on a buffered length-delimited field; longer ones are skipped and
	 * readMessage returns null, so such a signal, cause, thread or frame is dropped and such a
	 * string reads as empty.
	 */
	private static final int MAX_FIELD_SIZE = 1024 * 1024;

	/**
	 * Wire type is the low three bits of every tag; types 3 and 4 have no constant here and
	 * skipField rejects them.
	 */
	private static final int WIRE_VARINT = 0;
	private static final int WIRE_FIXED64 = 1;
	private static final int WIRE_LENGTH_DELIMITED = 2;
	private static final int WIRE_FIXED32 = 5;

	/**
	 * Values of the arch field, mapped by abiName to an ABI string and by is64Bit to the printed
	 * pointer width.
	 */
	private static final int ARCH_ARM32 = 0;
	private static final int ARCH_ARM64 = 1;
	private static final int ARCH_X86 = 2;
	private static final int ARCH_X86_64 = 3;
	private static final int ARCH_RISCV64 = 4;

	/**
	 * Field numbers of the top-level message; readTombstone skips any other number.
	 */
	private static final int TOMBSTONE_ARCH = 1;
	private static final int TOMBSTONE_BUILD_FINGERPRINT = 2;
	private static final int TOMBSTONE_REVISION = 3;
	private static final int TOMBSTONE_TIMESTAMP = 4;
	private static final int TOMBSTONE_PID = 5;
	private static final int TOMBSTONE_TID = 6;
	private static final int TOMBSTONE_UID = 7;
	private static final int TOMBSTONE_COMMAND_LINE = 9;
	private static final int TOMBSTONE_SIGNAL_INFO = 10;
	private static final int TOMBSTONE_ABORT_MESSAGE = 14;
	private static final int TOMBSTONE_CAUSES = 15;
	private static final int TOMBSTONE_THREADS = 16;

	private static final int THREAD_ID = 1;
	private static final int THREAD_NAME = 2;
	private static final int THREAD_CURRENT_BACKTRACE = 4;
	private static final int THREAD_BACKTRACE_NOTE = 7;

	private static final int FRAME_REL_PC = 1;
	private static final int FRAME_FUNCTION_NAME = 4;
	private static final int FRAME_FUNCTION_OFFSET = 5;
	private static final int FRAME_FILE_NAME = 6;
	private static final int FRAME_FILE_MAP_OFFSET = 7;
	private static final int FRAME_BUILD_ID = 8;

	private static final int SIGNAL_NUMBER = 1;
	private static final int SIGNAL_NAME = 2;
	private static final int SIGNAL_CODE = 3;
	private static final int SIGNAL_CODE_NAME = 4;
	private static final int SIGNAL_HAS_SENDER = 5;
	private static final int SIGNAL_SENDER_UID = 6;
	private static final int SIGNAL_SENDER_PID = 7;
	private static final int SIGNAL_HAS_FAULT_ADDRESS = 8;
	private static final int SIGNAL_FAULT_ADDRESS = 9;

	private static final int CAUSE_HUMAN_READABLE = 1;

	/**
	 * A threads entry is a key/value pair whose key is a thread id compared with the tombstone's
	 * tid.
	 */
	private static final int MAP_ENTRY_KEY = 1;
	private static final int MAP_ENTRY_VALUE = 2;

	private TombstoneFormatter()
	{
	}

	/**
	 * Returns the report, or null when the input gives no build fingerprint or has neither signal
	 * nor crashing thread. When the stream ends inside a field, the EOFException is swallowed if
	 * the partial data is plausible and the report gets a truncation note; otherwise it is
	 * rethrown. MalformedTombstoneException is not caught and reaches the caller.
	 */
	public static String format(InputStream input) throws IOException
	{
		final WireReader reader = new WireReader(input);
		final Tombstone tombstone = new Tombstone();
		try {
			// True means the crashing thread was found and the rest of the input was left unread.
			if (readTombstone(reader, tombstone)) {
				return tombstone.isPlausible() ? tombstone.format() : null;
			}
		} catch (EOFException e) {
			if (tombstone.isPlausible()) {
				tombstone.truncated = true;
				return tombstone.format();
			}
			throw e;
		}
		// Reached when readTombstone hits a clean end of stream.
		return tombstone.isPlausible() ? tombstone.format() : null;
	}

	/**
	 * Returns false at a clean end of stream and true once the crashing thread is decoded. A
	 * repeated scalar field overwrites the earlier value, while command-line parts and causes
	 * accumulate in stream order.
	 */
	private static boolean readTombstone(WireReader reader, Tombstone tombstone) throws IOException
	{
		while (true) {
			final int tag = reader.readTag();
			// readTag yields 0 only when the stream ends before a tag's first byte.
			if (tag == 0) {
				return false;
			}
			// Example: tag byte 0x52 (82) gives wire type 82 & 7 = 2 and field 82 >>> 3 = 10, the
			// signal info.
			final int wireType = tag & 7;
			switch (tag >>> 3) {
				case TOMBSTONE_ARCH:
					// The cast keeps only the low 32 bits of the varint.
					tombstone.arch = (int)reader.readVarint(wireType);
					break;
				case TOMBSTONE_BUILD_FINGERPRINT:
					tombstone.buildFingerprint = reader.readString(wireType);
					break;
				case TOMBSTONE_REVISION:
					tombstone.revision = reader.readString(wireType);
					break;
				case TOMBSTONE_TIMESTAMP:
					tombstone.timestamp = reader.readString(wireType);
					break;
				case TOMBSTONE_PID:
					tombstone.pid = reader.readVarint(wireType);
					break;
				case TOMBSTONE_TID:
					tombstone.tid = reader.readVarint(wireType);
					break;
				case TOMBSTONE_UID:
					tombstone.uid = reader.readVarint(wireType);
					break;
				case TOMBSTONE_COMMAND_LINE:
					tombstone.commandLine.add(reader.readString(wireType));
					break;
				case TOMBSTONE_ABORT_MESSAGE:
					tombstone.abortMessage = reader.readString(wireType);
					break;
				case TOMBSTONE_SIGNAL_INFO: {
					final byte[] bytes = reader.readMessage(wireType);
					if (bytes != null) {
						tombstone.signal = parseSignal(bytes);
					}
					break;
				}
				case TOMBSTONE_CAUSES: {
					final byte[] bytes = reader.readMessage(wireType);
					if (bytes != null) {
						final String cause = parseCause(bytes);
						// Causes with no human-readable text, or empty text, are left out of the
						// report.
						if (!cause.isEmpty()) {
							tombstone.causes.add(cause);
						}
					}
					break;
				}
				case TOMBSTONE_THREADS:
					readThreadsEntry(reader, wireType, tombstone);
					// Later thread entries and any top-level fields after this one never reach the
					// report.
					if (tombstone.crashThread != null) {
						return true;
					}
					break;
				default:
					reader.skipField(wireType);
			}
		}
	}

	/**
	 * Consumes one threads map entry within its declared length and decodes the value only for the
	 * crashing thread. The value is buffered while tid is known and the key is unseen or equal to
	 * tid; since the key may follow the value, the final check requires key == tid. Example: tid
	 * 1234, value then key 1234, thread decoded; key 99, buffer discarded.
	 */
	private static void readThreadsEntry(WireReader reader, int wireType, Tombstone tombstone)
			throws IOException
	{
		final long length = reader.readLength(wireType);
		// Both sides count bytes consumed by this reader since it was created.
		final long end = reader.position() + length;
		long key = -1;
		byte[] threadBytes = null;
		while (reader.position() < end) {
			final int tag = reader.readTag();
			// Inside an entry a zero tag means the stream ended before the entry did.
			if (tag == 0) {
				throw new EOFException("Truncated tombstone");
			}
			final int fieldWireType = tag & 7;
			final int fieldNumber = tag >>> 3;
			if (fieldNumber == MAP_ENTRY_KEY) {
				key = reader.readVarint(fieldWireType);
			} else if (fieldNumber == MAP_ENTRY_VALUE && tombstone.tid > 0
					   && (key == -1 || key == tombstone.tid)) {
				threadBytes = reader.readMessage(fieldWireType);
			} else {
				reader.skipField(fieldWireType);
			}
		}
		// A field whose encoding runs past the entry's length leaves position beyond end, which is
		// rejected here.
		if (reader.position() != end) {
			throw new MalformedTombstoneException("Thread map entry overruns its length");
		}
		if (threadBytes != null && key == tombstone.tid) {
			tombstone.crashThread = parseThread(threadBytes);
		}
	}

	/**
	 * Fields missing from the message keep their defaults: zero numbers, empty names and false
	 * flags, so format omits sender and fault address.
	 */
	private static Signal parseSignal(byte[] bytes) throws IOException
	{
		final WireReader reader = new WireReader(new ByteArrayInputStream(bytes));
		final Signal signal = new Signal();
		while (true) {
			final int tag = reader.readTag();
			if (tag == 0) {
				return signal;
			}
			final int wireType = tag & 7;
			switch (tag >>> 3) {
				case SIGNAL_NUMBER:
					signal.number = (int)reader.readVarint(wireType);
					break;
				case SIGNAL_NAME:
					signal.name = reader.readString(wireType);
					break;
				case SIGNAL_CODE:
					signal.code = (int)reader.readVarint(wireType);
					break;
				case SIGNAL_CODE_NAME:
					signal.codeName = reader.readString(wireType);
					break;
				case SIGNAL_HAS_SENDER:
					signal.hasSender = reader.readVarint(wireType) != 0;
					break;
				case SIGNAL_SENDER_UID:
					signal.senderUid = (int)reader.readVarint(wireType);
					break;
				case SIGNAL_SENDER_PID:
					signal.senderPid = (int)reader.readVarint(wireType);
					break;
				case SIGNAL_HAS_FAULT_ADDRESS:
					signal.hasFaultAddress = reader.readVarint(wireType) != 0;
					break;
				case SIGNAL_FAULT_ADDRESS:
					signal.faultAddress = reader.readVarint(wireType);
					break;
				default:
					reader.skipField(wireType);
			}
		}
	}

	/**
	 * Returns the last human-readable field in the message, or an empty string if none is present.
	 */
	private static String parseCause(byte[] bytes) throws IOException
	{
		final WireReader reader = new WireReader(new ByteArrayInputStream(bytes));
		String cause = "";
		while (true) {
			final int tag = reader.readTag();
			if (tag == 0) {
				return cause;
			}
			if ((tag >>> 3) == CAUSE_HUMAN_READABLE) {
				cause = reader.readString(tag & 7);
			} else {
				reader.skipField(tag & 7);
			}
		}
	}

	/**
	 * Frames are kept in stream order; format numbers them by that order.
	 */
	private static CrashThread parseThread(byte[] bytes) throws IOException
	{
		final WireReader reader = new WireReader(new ByteArrayInputStream(bytes));
		final CrashThread thread = new CrashThread();
		while (true) {
			final int tag = reader.readTag();
			if (tag == 0) {
				return thread;
			}
			final int wireType = tag & 7;
			switch (tag >>> 3) {
				case THREAD_ID:
					thread.id = (int)reader.readVarint(wireType);
					break;
				case THREAD_NAME:
					thread.name = reader.readString(wireType);
					break;
				case THREAD_CURRENT_BACKTRACE: {
					// An oversize frame is dropped, so later frames move up one number in the
					// report.
					final byte[] bytes2 = reader.readMessage(wireType);
					if (bytes2 != null) {
						thread.frames.add(parseFrame(bytes2));
					}
					break;
				}
				case THREAD_BACKTRACE_NOTE:
					thread.backtraceNotes.add(reader.readString(wireType));
					break;
				default:
					reader.skipField(wireType);
			}
		}
	}

	private static Frame parseFrame(byte[] bytes) throws IOException
	{
		final WireReader reader = new WireReader(new ByteArrayInputStream(bytes));
		final Frame frame = new Frame();
		while (true) {
			final int tag = reader.readTag();
			if (tag == 0) {
				return frame;
			}
			final int wireType = tag & 7;
			switch (tag >>> 3) {
				case FRAME_REL_PC:
					frame.relPc = reader.readVarint(wireType);
					break;
				case FRAME_FUNCTION_NAME:
					frame.functionName = reader.readString(wireType);
					break;
				case FRAME_FUNCTION_OFFSET:
					frame.functionOffset = reader.readVarint(wireType);
					break;
				case FRAME_FILE_NAME:
					frame.fileName = reader.readString(wireType);
					break;
				case FRAME_FILE_MAP_OFFSET:
					frame.fileMapOffset = reader.readVarint(wireType);
					break;
				case FRAME_BUILD_ID:
					frame.buildId = reader.readString(wireType);
					break;
				default:
					reader.skipField(wireType);
			}
		}
	}

	/**
	 * Long.toHexString treats the value as unsigned, and zeros are added only up to width, so
	 * longer values are not cut. Example: hex(0x1f, 8, true) gives "0x0000001f".
	 */
	private static String hex(long value, int width, boolean prefix)
	{
		final String hex = Long.toHexString(value);
		final StringBuilder builder = new StringBuilder(width + 2);
		if (prefix) {
			builder.append("0x");
		}
		for (int i = hex.length(); i < width; i++) {
			builder.append('0');
		}
		return builder.append(hex).toString();
	}

	/**
	 * Joins with single spaces; an empty list gives an empty string.
	 */
	private static String join(List<String> values)
	{
		final StringBuilder builder = new StringBuilder();
		for (String value : values) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(value);
		}
		return builder.toString();
	}

	/**
	 * Accumulated decoding state; the defaults let format print a header even for fields that
	 * never arrived.
	 */
	private static final class Tombstone
	{
		int arch = ARCH_ARM32;
		String buildFingerprint = "";
		String revision = "";
		String timestamp = "";
		long pid;
		long tid;
		long uid;
		final List<String> commandLine = new ArrayList<>();
		String abortMessage = "";
		final List<String> causes = new ArrayList<>();
		Signal signal;
		CrashThread crashThread;
		boolean truncated;

		/**
		 * The rule format uses to decide whether partial or complete input is worth rendering.
		 */
		boolean isPlausible()
		{
			return !buildFingerprint.isEmpty() && (signal != null || crashThread != null);
		}

		String format()
		{
			// Addresses print as 16 hex digits on 64-bit ABIs and 8 otherwise.
			final boolean tag64 = is64Bit();
			final int pointerWidth = tag64 ? 16 : 8;
			final StringBuilder builder = new StringBuilder(4096);
			// The process name after ">>>" is the first command-line part; the thread name comes
			// from the decoded crashing thread.
			builder.append("*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n")
					.append("Build fingerprint: '").append(buildFingerprint).append("'\n")
					.append("Revision: '").append(revision).append("'\n")
					.append("ABI: '").append(abiName()).append("'\n")
					.append("Timestamp: ").append(timestamp).append('\n')
					.append("Cmdline: ").append(TombstoneFormatter.join(commandLine)).append('\n')
					.append("pid: ").append(pid).append(", tid: ").append(tid)
					.append(", name: ").append(crashThread != null ? crashThread.name : "<unknown>")
					.append("  >>> ")
					.append(commandLine.isEmpty() ? "<unknown>" : commandLine.get(0))
					.append(" <<<\n")
					.append("uid: ").append(uid).append('\n');

			// Sender details appear only when the has-sender flag was set; without a fault-address
			// flag a dash placeholder is printed. Example: arm64 with fault address 0x10 prints
			// "fault addr 0x0000000000000010".
			if (signal != null) {
				builder.append(String.format(Locale.US,
					"signal %d (%s), code %d (%s%s), fault addr %s\n",
					signal.number, signal.name, signal.code, signal.codeName,
					signal.hasSender ? String.format(Locale.US, " from pid %d, uid %d",
						signal.senderPid, signal.senderUid) : "",
					signal.hasFaultAddress
							? TombstoneFormatter.hex(signal.faultAddress, pointerWidth, true)
							: "--------"));
			}
			if (!abortMessage.isEmpty()) {
				builder.append("Abort message: '").append(abortMessage).append("'\n");
			}
			for (String cause : causes) {
				builder.append("Cause: ").append(cause).append('\n');
			}
			builder.append('\n');

			// Without a crashing thread the report ends after the header with an explanation,
			// noting truncation when the stream ended early.
			if (crashThread == null) {
				builder.append("backtrace: crashing thread (tid ").append(tid)
						.append(") not found in tombstone")
						.append(truncated ? " (tombstone is truncated)" : "")
						.append('\n');
				return builder.toString();
			}

			builder.append("backtrace:\n");
			for (String note : crashThread.backtraceNotes) {
				builder.append("  NOTE: ").append(note).append('\n');
			}
			// Frame indexes start at 0 and print as at least two digits, as in "#00".
			int number = 0;
			for (Frame frame : crashThread.frames) {
				// The relative pc is padded to pointer width without a 0x prefix.
				builder.append(String.format(Locale.US, "      #%02d pc %s  %s",
					number++, TombstoneFormatter.hex(frame.relPc, pointerWidth, false),
					frame.fileName));
				// A zero map offset is omitted rather than printed.
				if (frame.fileMapOffset != 0) {
					builder.append(" (offset 0x").append(Long.toHexString(frame.fileMapOffset))
							.append(')');
				}
				if (!frame.functionName.isEmpty()) {
					builder.append(" (").append(frame.functionName);
					// The function offset prints in unsigned decimal after a plus sign, and is
					// omitted when zero.
					if (frame.functionOffset != 0) {
						builder.append('+').append(Long.toUnsignedString(frame.functionOffset));
					}
					builder.append(')');
				}
				if (!frame.buildId.isEmpty()) {
					builder.append(" (BuildId: ").append(frame.buildId).append(')');
				}
				builder.append('\n');
			}
			return builder.toString();
		}

		private boolean is64Bit()
		{
			// Any unrecognised arch value counts as 32-bit.
			return arch == ARCH_ARM64 || arch == ARCH_X86_64 || arch == ARCH_RISCV64;
		}

		private String abiName()
		{
			switch (arch) {
				case ARCH_ARM32:
					return "arm";
				case ARCH_ARM64:
					return "arm64";
				case ARCH_X86:
					return "x86";
				case ARCH_X86_64:
					return "x86_64";
				case ARCH_RISCV64:
					return "riscv64";
				default:
					return "unknown";
			}
		}
	}

	/**
	 * Mirrors the signal message; the two flags control whether sender and fault address appear in
	 * the report.
	 */
	private static final class Signal
	{
		int number;
		String name = "";
		int code;
		String codeName = "";
		boolean hasSender;
		int senderUid;
		int senderPid;
		boolean hasFaultAddress;
		long faultAddress;
	}

	/**
	 * Only the crashing thread is kept; id is decoded but not used in the report.
	 */
	private static final class CrashThread
	{
		int id;
		String name = "";
		final List<String> backtraceNotes = new ArrayList<>();
		final List<Frame> frames = new ArrayList<>();
	}

	private static final class Frame
	{
		long relPc;
		String functionName = "";
		long functionOffset;
		String fileName = "";
		long fileMapOffset;
		String buildId = "";
	}

	/**
	 * Separates structural errors from plain truncation; format handles only EOFException.
	 */
	private static final class MalformedTombstoneException extends IOException
	{
		MalformedTombstoneException(String message)
		{
			super(message);
		}
	}

	/**
	 * Reads protocol-buffer wire primitives while counting consumed bytes in position. Each read
	 * path, including skips and buffered reads, advances position, which lets readThreadsEntry
	 * bound a map entry by its declared length.
	 */
	private static final class WireReader
	{
		private final InputStream in;
		private long position;

		WireReader(InputStream in)
		{
			this.in = in;
		}

		long position()
		{
			return position;
		}

		/**
		 * End of stream before the first byte returns 0; ending partway through the varint throws
		 * EOFException. Field number 0 and tags beyond int range are rejected.
		 */
		int readTag() throws IOException
		{
			final int firstByte = in.read();
			if (firstByte == -1) {
				return 0;
			}
			position++;
			final long tag = readVarintFrom(firstByte);
			if ((tag >>> 3) == 0 || tag > Integer.MAX_VALUE) {
				throw new MalformedTombstoneException("Invalid tag " + tag);
			}
			return (int)tag;
		}

		long readVarint(int wireType) throws IOException
		{
			expectWireType(wireType, WIRE_VARINT);
			return readRawVarint();
		}

		/**
		 * A varint with the top bit set comes out negative as a long and is rejected.
		 */
		long readLength(int wireType) throws IOException
		{
			expectWireType(wireType, WIRE_LENGTH_DELIMITED);
			final long length = readRawVarint();
			if (length < 0) {
				throw new MalformedTombstoneException("Negative length");
			}
			return length;
		}

		String readString(int wireType) throws IOException
		{
			final byte[] bytes = readMessage(wireType);
			return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : "";
		}

		/**
		 * Fields over MAX_FIELD_SIZE are skipped, not buffered. The read loop repeats because
		 * InputStream.read may return fewer bytes than asked.
		 */
		byte[] readMessage(int wireType) throws IOException
		{
			final long length = readLength(wireType);
			if (length > MAX_FIELD_SIZE) {
				skip(length);
				return null;
			}
			final byte[] bytes = new byte[(int)length];
			int offset = 0;
			while (offset < bytes.length) {
				final int count = in.read(bytes, offset, bytes.length - offset);
				if (count == -1) {
					throw new EOFException("Truncated tombstone");
				}
				offset += count;
			}
			position += length;
			return bytes;
		}

		/**
		 * Consumes a field's payload by wire type so unknown fields can be passed over; for
		 * length-delimited fields the length prefix is read first.
		 */
		void skipField(int wireType) throws IOException
		{
			switch (wireType) {
				case WIRE_VARINT:
					readRawVarint();
					break;
				case WIRE_FIXED64:
					skip(8);
					break;
				case WIRE_LENGTH_DELIMITED:
					skip(readLength(wireType));
					break;
				case WIRE_FIXED32:
					skip(4);
					break;
				default:
					throw new MalformedTombstoneException("Unsupported wire type " + wireType);
			}
		}

		/**
		 * InputStream.skip may skip fewer bytes or none; then a single read tells end of stream
		 * apart from a stream that cannot skip.
		 */
		private void skip(long length) throws IOException
		{
			long remaining = length;
			while (remaining > 0) {
				final long allowed = in.skip(remaining);
				if (allowed <= 0) {
					if (in.read() == -1) {
						throw new EOFException("Truncated tombstone");
					}
					remaining--;
				} else {
					remaining -= allowed;
				}
			}
			position += length;
		}

		private long readRawVarint() throws IOException
		{
			return readVarintFrom(readByte());
		}

		/**
		 * Little-endian base-128: each byte adds its low seven bits, and a set high bit means
		 * another byte follows. Example: 0xAC 0x02 gives 44 | (2 << 7) = 300. At most ten bytes
		 * are accepted before the length check throws.
		 */
		private long readVarintFrom(int firstByte) throws IOException
		{
			int currentByte = firstByte;
			long value = currentByte & 127L;
			int shift = 7;
			while ((currentByte & 128) != 0) {
				if (shift >= 64) {
					throw new MalformedTombstoneException("Varint is too long");
				}
				currentByte = readByte();
				value |= (currentByte & 127L) << shift;
				shift += 7;
			}
			return value;
		}

		/**
		 * Shared by all varint reads so end of stream inside a value always surfaces as
		 * EOFException.
		 */
		private int readByte() throws IOException
		{
			final int value = in.read();
			if (value == -1) {
				throw new EOFException("Truncated tombstone");
			}
			position++;
			return value;
		}

		/**
		 * Guards typed reads, so a field encoded with another wire type fails instead of being
		 * misread.
		 */
		private static void expectWireType(int actual, int expected) throws MalformedTombstoneException
		{
			if (actual != expected) {
				throw new MalformedTombstoneException("Unexpected wire type " + actual
						+ ", expected " + expected);
			}
		}
	}
}
