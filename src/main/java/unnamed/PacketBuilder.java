/*
 * Encodes outgoing requests for a binary message protocol and decodes incoming reply frames into
 * typed reply objects. Each build method lays out a command-specific body with ByteUtil writes and
 * passes it to buildFrame, which encrypts the body and wraps it in a QqFrame header whose length
 * field is 15 plus the encrypted size. For incoming data, a caller can match frames with
 * readPacketId, decrypt the body with decryptBody and give both the raw and decrypted bytes to
 * parseReply, which checks the length field, reads the 14-byte header and dispatches on the
 * command number to a private parse helper. The sessionKey field links the two directions:
 * parseReply stores it from a command-73 reply, buildFrame uses it for every command except 0x8C,
 * and decryptBody returns null until it is set. The userId field, set through setUserId, is read
 * only when decoding group messages.
 */
package unnamed;

/**
 * 封包构建器
 */
public final class PacketBuilder
{
	/**
	 * Key shared by encryption and decryption. parseReply overwrites it with whatever a command-73
	 * reply carries, including null when that reply has no key; buildFrame encrypts with it for
	 * every command except 0x8C.
	 */
	public byte[] sessionKey;
	/**
	 * Only parseIncomingMessage reads this, to recognise group messages sent by this user; the
	 * userId parameters of the build methods are separate and go into the frame header.
	 */
	private long userId = 0;
	
	public final void setUserId(long uin)
	{
		// Must be set before incoming group messages are parsed, otherwise the comparison runs
		// against 0.
		this.userId = uin;
	}
	
	/**
	 * Returns a complete wire frame. bodyLen is used only to decide whether there is a body at
	 * all; the header length comes from the cipher output, not from bodyLen. Example: a body that
	 * encrypts to 24 bytes yields a header length of 15 + 24 = 39.
	 */
	public final byte[] buildFrame(long userId, short seq,
			short cmd, int bodyLen, byte[] body)
	{
		QqFrame m = new QqFrame();
		byte[] crypted = null;
		int clen = 0;
		Cipher c = new Cipher();
		// Any of a non-positive bodyLen, a null body or an empty body produces a header-only frame
		// whose length field is 15.
		if (bodyLen <= 0 || body == null || body.length <= 0)
		{
			m.setBody(null);
		}
		else
		{
			// Command 0x8C is encrypted with the fixed 16-byte key given inline, so building it
			// does not depend on sessionKey; every other command uses the current sessionKey.
			if (cmd != 0x8C)
				crypted = c.encrypt(body, this.sessionKey);
			else
				crypted = c.encrypt(
						body,
						new byte[]
						{ 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
								0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30 });
			m.setBody(crypted);
			// clen stays 0 on the empty path, which keeps the length field at exactly 15 there.
			clen = crypted.length;
		}
		// Header arguments are the total length, a fixed 1542, the command, the sequence number,
		// the caller's userId and a zero byte; the short cast keeps only the low 16 bits of the
		// length.
		m.setHeader((short) (15 + clen), (short) 1542, cmd, seq, userId,
				(byte) 0);
		return m.toBytes();
	}
	
	/**
	 * Both layouts are sent as command 106; any data.type other than 0x03 or 0x01 returns null and
	 * nothing is built.
	 */
	public final byte[] buildListPacket(long userId, short seq, ListPacketData data)
	{
		if(data.type == 0x03)
		{
			byte[] body;
			int offset = 0;
			// Type 0x03 body is one type byte, a 2-byte count, then 8 bytes per entry (count << 3
			// is count * 8). Example: count 2 gives 3 + 16 = 19 bytes.
			int len = 3+(data.count<<3);
			body = new byte[len];
			body[offset++] = data.type;
			// Offset 1 is where the count belongs, right after the type byte; offset is moved by
			// hand on the next line to stay in step with this fixed-position write.
			ByteUtil.writeShort(body, 1, data.count);
			offset+=2;
			// ids and values must each hold at least count entries, or the array access throws.
			for(int i=0;i<data.count;i++)
			{
				ByteUtil.writeInt(body, offset, data.ids[i]);
				offset += 4;
				ByteUtil.writeInt(body, offset, data.values[i]);
				offset += 4;
			}
			return buildFrame(userId, seq, (short) 106, len, body);
		}
		else if(data.type == 0x01)
		{
			byte[] body;
			int offset = 0;
			byte[] buffer = null;
			if(data.title != null)
			{
				buffer = ByteUtil.encodeString(data.title);
				// The caller's data.length is overwritten with the encoded title size, so it
				// reflects this call afterwards; the short cast keeps only the low 16 bits.
				data.length = (short)buffer.length;
			}
			// Type 0x01 body is type byte, a zero byte, a 2-byte length and the title bytes.
			// Example: a title encoding to 10 bytes gives 14. With a null title, the existing
			// data.length still sizes the body, which is then left zero after the 4-byte prefix.
			int len = 4+data.length;
			body = new byte[len];
			body[offset++] = data.type;
			body[offset++] = 0;
			ByteUtil.writeShort(body, offset, data.length);
			offset+=2;
			if(data.title != null)
			{
				ByteUtil.copyIn(body, offset, buffer, data.length);
			}
			return buildFrame(userId, seq, (short) 106, len, body);
		}
		return null;
	}
	
	/**
	 * Body is selfid (4), targetid (4), a 2-byte key length, the key, a 45-byte request block and
	 * then tail, sent as command 134. Example: a 16-byte key and an 8-byte tail give 26 + 45 + 8 =
	 * 79 bytes. selfkey and tail must be non-null.
	 */
	public final byte[] buildImPacket(long userId, short seq,
			long selfid, long targetid, byte[] selfkey, short flag, byte[] tail)
	{
		int selfbodyLen = 10+selfkey.length;
		int reqbodyLen = 45;
		int cmdlen = selfbodyLen+reqbodyLen + tail.length;
		byte[] req = new byte[reqbodyLen];
		short ver = 11;
		// Wall-clock milliseconds, so two builds of the same request differ in the timestamp
		// bytes.
		long requestDataA = System.currentTimeMillis();
		long requestDataB = requestDataA;
		// Request block layout: two fixed bytes, selfid at 2, targetid at 6, bytes 10..25 left
		// zero, version 11 at 26, seq at 28, seconds at 30, flag at 34, the same seconds at 36,
		// and bytes 40..44 left zero.
		req[0] = 0x0C;
		req[1] = 0x17;
		ByteUtil.writeInt(req, 2, selfid);
		ByteUtil.writeInt(req, 6, targetid);
		ByteUtil.writeShort(req, 26, ver);
		ByteUtil.writeShort(req, 28, seq);
		// Dividing by 1000 turns milliseconds into seconds before the 4-byte write; both timestamp
		// slots receive the same value because requestDataB is a copy.
		ByteUtil.writeInt(req, 30, requestDataA/1000);
		ByteUtil.writeShort(req, 34, flag);
		ByteUtil.writeInt(req, 36, requestDataB/1000);
		byte[] self = new byte[cmdlen];
		ByteUtil.writeInt(self, 0, selfid);
		ByteUtil.writeInt(self, 4, targetid);
		// The key length written here is what the receiver needs to locate the request block that
		// follows the variable-length key.
		ByteUtil.writeShort(self, 8, (short)selfkey.length);
		ByteUtil.copyIn(self, 10, selfkey, selfkey.length);
		// off2 starts right after the key (10 + key length) and advances past the 45-byte block so
		// tail lands immediately after it.
		int off2 = 10+selfkey.length;
		ByteUtil.copyIn(self, off2 ,req, req.length);
		off2+=req.length;
		ByteUtil.copyIn(self, off2, tail, tail.length);
		return buildFrame(userId, seq, (short) 134, cmdlen, self);
	}
	
	/**
	 * All three shapes go out as command 107, chosen by info.type: 0 gives [type, flag], 3 gives
	 * type plus a 4-byte sid, 1 gives a segment list; any other type returns null.
	 */
	public final byte[] buildInfoPacket(long userId, short seq, SessionInfo info)
	{
		if(info.type == 0)
		{
			byte[] buf = new byte[2];
			buf[0] = info.type;
			buf[1] = info.flag;
			return buildFrame(userId, seq, (short) 107, 2, buf);
		}
		else if (info.type == 0x03)
		{
			byte[] buf = new byte[5];
			buf[0] = info.type;
			ByteUtil.writeInt(buf, 1, info.sid);
			return buildFrame(userId, seq, (short) 107, 5, buf);
		}
		else if(info.type == 0x01)
		{
			// 分段列表: info.sizes 与 info.parts 一一对应
			long[] sizes = info.sizes;
			// parts is indexed with the same i as sizes, so it must be at least as long as sizes;
			// a null sizes array means zero segments.
			byte[] parts = info.parts;
			int segsCount = sizes == null ? 0 : sizes.length;
			int baseSize = 2;
			int segSize = 5;
			// Each segment takes 5 bytes (4-byte size plus one part byte) plus six 2-byte fields,
			// 17 bytes in all, after a 2-byte prefix. Example: 3 segments give 2 + 3 * 17 = 53
			// bytes.
			int maxSize = baseSize;
			if (segsCount > 0)
			{
				for (int i = 0; i < segsCount; i++)
				{
					maxSize+=segSize;
					maxSize+=2;
					maxSize+=2;
					maxSize+=2;
					maxSize+=2;
					maxSize+=2;
					maxSize+=2;
				}
			}
			
			byte[] body = new byte[maxSize];
			int offset = 0;
			body[offset++] = info.type;
			// Byte 1 is a zero placeholder after the type byte, matching the 2-byte base size
			// counted above.
			body[offset++] = 0;
			if(segsCount >0)
			{
				for(int i = 0;i< segsCount;i++)
				{
					ByteUtil.writeInt(body, offset, sizes[i]);
					offset+=4;
					body[offset++] = parts[i];
					// The six zero shorts keep offset in step with the 17 bytes per segment
					// counted in the sizing loop; removing any of them without changing the sizing
					// would misplace the next segment.
					ByteUtil.writeShort(body, offset, (short)0);
					offset+=2;
					ByteUtil.writeShort(body, offset, (short)0);
					offset+=2;
					ByteUtil.writeShort(body, offset, (short)0);
					offset+=2;
					ByteUtil.writeShort(body, offset, (short)0);
					offset+=2;
					ByteUtil.writeShort(body, offset, (short)0);
					offset+=2;
					ByteUtil.writeShort(body, offset, (short)0);
					offset+=2;
				}
			}
			return buildFrame(userId, seq, (short) 107, maxSize, body);
		}
		return null;
	}
	
	
	/**
	 * Every group request shares command 109; the first body byte written by each caller selects
	 * the operation.
	 */
	private byte[] buildGroupFrame(long userId, short seq, 
			int bodyLen, byte[] body)
	{
		return buildFrame(userId, seq, (short) 109, bodyLen, body);
	}
	
	public final byte[] buildGroupInfoRequest(long userId, short seq, long groupId)
	{
		// Body is operation byte 4 followed by the 4-byte group id, hence the fixed length 0x05.
		byte[] buf = new byte[5];
		buf[0] = 4;
		ByteUtil.writeInt(buf, 1, groupId);
		return buildGroupFrame(userId, seq, 0x05, buf);
	}
	
	public final byte[] buildOnlineMembersRequest(long userId, short seq, long groupId)
	{
		// Same 5-byte layout as the group info request, differing only in operation byte 11.
		byte[] buf = new byte[5];
		buf[0] = 11;
		ByteUtil.writeInt(buf, 1, groupId);
		return buildGroupFrame(userId, seq, 0x05, buf);
	}
	
	public final byte[] buildMembersRequest(long userId, short seq, 
			long groupId, long[] ids)
	{
		// A null or empty id list returns null instead of a frame.
		if(ids == null || ids.length <=0)
			return null;
		// Four bytes per id after a 5-byte prefix (operation 12 and group id). Example: 3 ids give
		// 12 + 5 = 17 bytes.
		int len = ids.length<<2;
		byte[] buf = new byte[5+len];
		int offset = 0;
		buf[offset++] = 12;
		ByteUtil.writeInt(buf, offset, groupId);
		offset+=4;
		for(int i =0;i<ids.length;i++)
		{
			ByteUtil.writeInt(buf, offset, ids[i]);
			offset+=4;
		}
		return buildGroupFrame(userId, seq, len+5, buf);
	}
	
	public final byte[] buildGroupMessage(long userId, short seq,
			long groupId, byte[] data)
	{
		// A null or empty payload returns null instead of a frame.
		if(data == null || data.length <=0)
			return null;
		// subDataLen counts a 10-byte sub-header plus the payload; len adds the 7-byte prefix
		// (operation 0x1A, group id, subDataLen). Example: 20 payload bytes give subDataLen 30 and
		// a 37-byte body.
		int subDataLen = 10+data.length;
		int len = 7+subDataLen;
		byte[] buf = new byte[len];
		int offset = 0;
		buf[offset++] = 0x1A;
		ByteUtil.writeInt(buf, offset, groupId);
		offset+=4;
		ByteUtil.writeShort(buf, offset, (short)subDataLen);
		offset+=2;
		// Sub-header fields in order: short 1, two zero bytes, a zero short and a zero int,
		// together the 10 bytes counted in subDataLen.
		ByteUtil.writeShort(buf, offset, (short)1);
		offset+=2;
		buf[offset++] = 0;
		buf[offset++] = 0;
		ByteUtil.writeShort(buf, offset, (short)0);
		offset+=2;
		ByteUtil.writeInt(buf, offset, 0L);
		offset+=4;
		ByteUtil.copyIn(buf, offset, data, data.length);
		return buildGroupFrame(userId, seq, len, buf);
	}
	
	/**
	 * 从现有的包中读取目标包的ID(用于程序中的包匹配)
	 */
	public static short readPacketId(byte[] data)
	{
		// A null array, fewer than 15 bytes, or a length field at offset 1 that differs from the
		// array length all give -1; otherwise the command number at offset 5 is returned. Example:
		// a 39-byte array must carry 39 at bytes 1..2.
		if(data == null)
			return -1;
		int len = data.length;
		if(len < 15)
		{
			return -1;
		}
		short fn = ByteUtil.readShort(data, 1);
		if(fn != len)
		{
			return -1;
		}
		short id = ByteUtil.readShort(data, 5);
		return id;
	}
	
	/**
	 * 解密包
	 */
	public final byte[] decryptBody(byte[] packet)
	{
		// Without a sessionKey nothing can be decrypted, so null is returned.
		if(sessionKey == null)
			return null;
		// 15 bytes are header overhead: the encrypted part starts at offset 14 and excludes the
		// final byte. Example: a 39-byte frame decrypts the 24 bytes at 14..37; a header-only
		// frame returns null.
		int len = packet.length -15;
		if(len<=0)
			return null;
		Cipher cipher = new Cipher();
		byte[] data = cipher.decrypt(packet, 14, packet.length -15, sessionKey);
		return data;
	}
	
	
	/**
	 * decrptpacket is expected to be the output of decryptBody for the same packet. Returns the
	 * typed reply, or null for an incomplete frame, an unknown command, a failed parse or any
	 * exception thrown while parsing.
	 */
	public final QqFrame parseReply(byte[] packet, byte[] decrptpacket)
	{
		if(packet == null)
		{
			return null;
		}
		try
		{
			// The same length checks as readPacketId: fewer than 15 bytes, or a length field that
			// disagrees with the array, yields null.
			int len = packet.length;
			if (len < 15)
			{
				return null;
			}
			short fn = ByteUtil.readShort(packet, 1);
			// 数据不完整，等待下一块
			if (fn != len)
			{
				return null;
			}
			short id = ByteUtil.readShort(packet, 5);
			// Byte 13 is the status byte; it is read here because a status of 1 replaces normal
			// parsing for every command.
			byte status = packet[13];
			QqFrame m = new QqFrame();
			// This generic header copy is what gets returned for status 1 and for command 112,
			// which builds no subtype.
			readHeader(m, packet);
			int dataOffset = 0;
			byte[] body;
			int bodyLen;

			if (id != 73)
			{
				// The decrypted bytes are used when the frame has a payload and decryption
				// produced something; otherwise the raw frame is used with the body starting at
				// offset 14. dataOffset affects only the status-1 error copy below, because each
				// parse helper receives the whole array and picks its own offsets.
				if (fn - 15 > 0 && decrptpacket != null && decrptpacket.length > 0)
				{
					body = decrptpacket;
					bodyLen = decrptpacket.length;
					dataOffset = 0;
				}
				else
				{
					body = packet;
					bodyLen = m.packetLength - 15;
					dataOffset = 14;
				}
			}
			else
			{
				// 73 号包的数据从包头之后的偏移 14 开始
				body = packet;
				bodyLen = m.packetLength - 15;
				dataOffset = 14;
			}

			// Status 1 returns the generic frame with errorText decoded from the body, before the
			// command switch, so even unknown commands get an error result.
			if (status == 1)
			{
				byte[] errBytes = new byte[bodyLen];
				ByteUtil.readBytes(body, dataOffset, errBytes, bodyLen);
				m.errorText = ByteUtil.decodeString(errBytes);
				return m;
			}

			boolean result;
			// Most cases build the matching reply subtype, copy the header into it and delegate to
			// a parse helper whose boolean becomes result; result false turns into null at the
			// end.
			switch (id)
			{
				case 73:
				{
					SessionReply sessionReply = new SessionReply();
					m = sessionReply;
					// For command 73, body is the raw frame and parseSessionReply reads the header
					// itself.
					result = parseSessionReply(m, body);
					// sessionKey is replaced whatever result says, so a failed or key-less session
					// reply leaves the builder with the reply's key value.
					this.sessionKey = sessionReply.sessionKey;
					break;
				}
				case 80:
				{
					LoginReply sm = new LoginReply();
					readHeader(sm, packet);
					m = sm;
					result = parseLoginReply(sm, body);
					break;
				}
				case 81:
				{
					// Commands 81, 85, 87, 93, 94 and 102 carry nothing beyond the header and
					// always succeed once the header is read.
					EmptyReply sm = new EmptyReply();
					readHeader(sm, packet);
					m = sm;
					result = true;
					break;
				}
				case 82:
				{
					PlainReply sm = new PlainReply();
					readHeader(sm, packet);
					m = sm;
					result = true;
					break;
				}
				case 84:
				{
					FriendStatusReply sm = new FriendStatusReply();
					readHeader(sm, packet);
					m = sm;
					result = parseFriendStatusReply(sm, body);
					break;
				}
				case 85:
				{
					EmptyReply sm = new EmptyReply();
					readHeader(sm, packet);
					m = sm;
					result = true;
					break;
				}
				case 86:
				{
					IncomingMessage sm = new IncomingMessage();
					readHeader(sm, packet);
					m = sm;
					result = parseIncomingMessage(sm, body);
					break;
				}
				case 87:
				{
					EmptyReply sm = new EmptyReply();
					readHeader(sm, packet);
					m = sm;
					result = true;
					break;
				}
				case 88:
				{
					TimeReply sm = new TimeReply();
					readHeader(sm, packet);
					m = sm;
					result = parseTimeReply(sm, body);
					break;
				}
				case 90:
				{
					UserInfoReply sm = new UserInfoReply();
					readHeader(sm, packet);
					m = sm;
					result = parseUserInfoReply(sm, body);
					break;
				}
				case 91:
				{
					TableData sm = new TableData();
					readHeader(sm, packet);
					m = sm;
					result = parseListReply(sm, body);
					break;
				}
				case 92:
				{
					ShortRecord sm = new ShortRecord();
					readHeader(sm, packet);
					m = sm;
					result = parseShortRecord(sm, body);
					break;
				}
				case 93:
				{
					EmptyReply sm = new EmptyReply();
					readHeader(sm, packet);
					m = sm;
					result = true;
					break;
				}
				case 94:
				{
					EmptyReply sm = new EmptyReply();
					readHeader(sm, packet);
					m = sm;
					result = true;
					break;
				}
				case 99:
				{
					StringReply sm = new StringReply();
					readHeader(sm, packet);
					m = sm;
					result = parseStringReply(sm, body);
					break;
				}
				case 100:
				{
					AgentKeyReply sm = new AgentKeyReply();
					readHeader(sm, packet);
					m = sm;
					result = parseAgentKeyReply(sm, body);
					break;
				}
				case 101:
				{
					TextImPacket sm = new TextImPacket();
					m = sm;
					// The IM type at body offset 32 is checked first; only type 11 is parsed, and
					// any other type makes the whole reply null.
					short imType = ByteUtil.readShort(body, 32);
					if (imType == 11)
					{
						readHeader(sm, packet);
						result = parseTextIm(sm, body);
					}
					else
					{
						result = false;
					}
					break;
				}
				case 102:
				{
					EmptyReply sm = new EmptyReply();
					readHeader(sm, packet);
					m = sm;
					result = true;
					break;
				}
				case 105:
				{
					FriendListReply gr = new FriendListReply();
					readHeader(gr, packet);
					m = gr;
					result = parseFriendListReply(gr, body);
					break;
				}
				case 106:
				{
					AddFriendReply dm = new AddFriendReply();
					readHeader(dm, packet);
					m = dm;
					result = parseAddFriendReply(dm, body);
					break;
				}
				case 107:
				{
					MessageReply sm = new MessageReply();
					readHeader(sm, packet);
					m = sm;
					result = parseMessageReply(sm, body);
					break;
				}
				case 108:
				{
					GroupNamesReply sm = new GroupNamesReply();
					readHeader(sm, packet);
					m = sm;
					result = parseGroupNamesReply(sm, body);
					break;
				}
				case 109:
				{
					GroupReply tm = new GroupReply();
					readHeader(tm, packet);
					// parseGroupReply returns a different object, not tm, with the header copied
					// into it; null means the group reply could not be parsed.
					m = parseGroupReply(tm, body);
					if (m != null)
					{
						result = true;
					}
					else
					{
						result = false;
					}
					break;
				}
				case 111:
				{
					RecordReply sm = new RecordReply();
					readHeader(sm, packet);
					m = sm;
					result = parseRecordReply(sm, body);
					break;
				}
				// Command 112 keeps the generic header-only frame read before the switch.
				case 112:
					result = true;
					break;
				case 113:
				{
					AvatarReply sm = new AvatarReply();
					readHeader(sm, packet);
					m = sm;
					result = parseAvatarReply(sm, body);
					break;
				}
				case 114:
				{
					PictureReply sm = new PictureReply();
					readHeader(sm, packet);
					m = sm;
					result = parsePictureReply(sm, body);
					break;
				}
				case 117:
				{
					RedirectReply gm8 = new RedirectReply();
					readHeader(gm8, packet);
					m = gm8;
					// The guard only checks for one byte, but the reads need six (a 4-byte host
					// and two port bytes at 4..5); a shorter body throws and the outer catch
					// returns null.
					if (body != null && body.length >= 1)
					{
						gm8.host = ByteUtil.readInt(body, 0);
						ByteUtil.copyRange(gm8.port, 0, body, 4, 2);
						result = true;
					}
					else
					{
						result = false;
					}
					break;
				}
				case 119:
				{
					VerifyCodeReply pr = new VerifyCodeReply();
					readHeader(pr, packet);
					m = pr;
					if (body != null && body.length >= 1)
					{
						int pos = 0;
						// Kind 1 layout: 2-byte name length at 1, name from 3, then 2-byte data
						// length and data. Example: name length 4 puts the data length at 7 and
						// the data at 9. When the name length is 0 or less, pos stays at 3.
						pr.kind = body[0];
						pos++;
						switch (pr.kind)
						{
							case 1:
								pr.nameLen = ByteUtil.readShort(body, 1);
								pos += 2;
								if (pr.nameLen > 0)
								{
									byte[] nameBytes = new byte[pr.nameLen];
									ByteUtil.readBytes(body, 3, nameBytes, pr.nameLen);
									pr.name = ByteUtil.decodeString(nameBytes);
									pos = 3 + pr.nameLen;
								}
								pr.dataLen = ByteUtil.readShort(body, pos);
								pos += 2;
								pr.data = new byte[pr.dataLen];
								ByteUtil.readBytes(body, pos, pr.data, pr.dataLen);
								result = true;
								break;
							case 2:
								// Kind 2 reads a state byte at 1; only state 1 carries a 2-byte
								// data length at 2 and data from 4. Other kinds make the reply
								// null.
								pr.state = body[1];
								if (pr.state != 0 && pr.state == 1)
								{
									pr.dataLen = ByteUtil.readShort(body, 2);
									if (pr.dataLen > 0)
									{
										pr.data = new byte[pr.dataLen];
										ByteUtil.readBytes(body, 4, pr.data, pr.dataLen);
									}
								}
								result = true;
								break;
							default:
								result = false;
								break;
						}
					}
					else
					{
						result = false;
					}
					break;
				}
				case 120:
				{
					UserListReply ur = new UserListReply();
					readHeader(ur, packet);
					m = ur;
					result = parseUserListReply(ur, body);
					break;
				}
				case 121:
				{
					OperaHeaderReply ohr = new OperaHeaderReply();
					readHeader(ohr, packet);
					m = ohr;
					// Kind and a 4-byte id are read for every kind; only kind 2 goes on to decode
					// the strings.
					ohr.kind = body[0];
					ohr.id = ByteUtil.readInt(body, 1);
					if (ohr.kind == 2)
					{
						// Bytes 5..8 are skipped. From offset 9 follow a length-prefixed name, a
						// 2-byte code, and then length-prefixed address, description, summary and
						// extra strings, each 2-byte length advancing pos past its bytes.
						short nameLen = ByteUtil.readShort(body, 9);
						byte[] nameBytes = new byte[nameLen];
						ByteUtil.readBytes(body, 11, nameBytes, nameLen);
						ohr.name = ByteUtil.decodeString(nameBytes);
						int pos = nameLen + 11;
						ohr.code = ByteUtil.readShort(body, pos);
						pos += 2;
						short addressLen = ByteUtil.readShort(body, pos);
						pos += 2;
						byte[] addressBytes = new byte[addressLen];
						ByteUtil.readBytes(body, pos, addressBytes, addressLen);
						ohr.address = ByteUtil.decodeString(addressBytes);
						pos += addressLen;
						short descriptionLen = ByteUtil.readShort(body, pos);
						pos += 2;
						byte[] descriptionBytes = new byte[descriptionLen];
						ByteUtil.readBytes(body, pos, descriptionBytes, descriptionLen);
						ohr.description = ByteUtil.decodeString(descriptionBytes);
						pos += descriptionLen;
						short summaryLen = ByteUtil.readShort(body, pos);
						pos += 2;
						byte[] summaryBytes = new byte[summaryLen];
						ByteUtil.readBytes(body, pos, summaryBytes, summaryLen);
						ohr.summary = ByteUtil.decodeString(summaryBytes);
						pos += summaryLen;
						short extraLen = ByteUtil.readShort(body, pos);
						pos += 2;
						byte[] extraBytes = new byte[extraLen];
						ByteUtil.readBytes(body, pos, extraBytes, extraLen);
						ohr.extra = ByteUtil.decodeString(extraBytes);
					}
					result = true;
					break;
				}
				case 129:
				{
					ProfileRecord sm = new ProfileRecord();
					readHeader(sm, packet);
					m = sm;
					result = parseProfileRecord(sm, body);
					break;
				}
				case 130:
				{
					GroupListReply gl = new GroupListReply();
					readHeader(gl, packet);
					m = gl;
					result = parseGroupListReply(gl, body);
					break;
				}
				case 131:
				{
					RecordBlock sm = new RecordBlock();
					readHeader(sm, packet);
					m = sm;
					result = parseRecordBlock(sm, body);
					break;
				}
				case 132:
				{
					FriendReply sm = new FriendReply();
					readHeader(sm, packet);
					m = sm;
					result = parseFriendReply(sm, body);
					break;
				}
				case 133:
				{
					// Commands 133 and 137 keep only the header, in a plain QqFrame.
					QqFrame imsg = new QqFrame();
					readHeader(imsg, packet);
					m = imsg;
					result = true;
					break;
				}
				case 134:
				{
					TextReply sm = new TextReply();
					readHeader(sm, packet);
					m = sm;
					result = parseTextReply(sm, body);
					break;
				}
				case 136:
				{
					BestFriendReply sm = new BestFriendReply();
					readHeader(sm, packet);
					m = sm;
					result = true;
					break;
				}
				case 137:
				{
					QqFrame sm = new QqFrame();
					readHeader(sm, packet);
					m = sm;
					result = true;
					break;
				}
				case 138:
				{
					// Commands 138, 139 and 140 all produce a PingMessage but fill different
					// fields through three separate parsers.
					PingMessage sm = new PingMessage();
					readHeader(sm, packet);
					m = sm;
					result = parseSubReplyA(sm, body);
					break;
				}
				case 139:
				{
					PingMessage sm = new PingMessage();
					readHeader(sm, packet);
					m = sm;
					result = parseSubReplyB(sm, body);
					break;
				}
				case 140:
				{
					PingMessage pm = new PingMessage();
					readHeader(pm, packet);
					m = pm;
					result = parseSubReplyC(pm, body);
					break;
				}
				case 142:
				{
					MediaRecord sm = new MediaRecord();
					readHeader(sm, packet);
					m = sm;
					result = parseMediaRecord(sm, body);
					break;
				}
				default:
				{
					// Unknown command numbers produce null.
					result = false;
					break;
				}
			}
	
			if (!result)
			{
				return null;
			}
			return m;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	
	/**
	 * 读取包头
	 */
	public static void readHeader(QqFrame m, byte[] data)
	{
		// Header layout: byte 0 is not read, length at 1, protocol version at 3, command at 5,
		// sequence at 7, user id at 9..12 and status at 13; callers must ensure at least 14 bytes.
		m.packetLength = ByteUtil.readShort(data, 1);
		m.protocolVersion = ByteUtil.readShort(data, 3);
		m.command = ByteUtil.readShort(data, 5);
		m.seq = ByteUtil.readShort(data, 7);
		m.userId = ByteUtil.readInt(data, 9);
		m.status = data[13];
	}
	
	/**
	 * 读取 101 包体偏移 6 处的 40 字节 IM 头 (ImPacket.toBytes 的逆过程)
	 */
	public static void readImHeader(ImPacket p, byte[] body)
	{
		// p.key must already be an array of at least 16 bytes because readBytes fills it in place;
		// the IM type read at 32 is the same field parseReply checks before calling here.
		p.type = body[6];
		p.version = body[7];
		p.fromAddr = ByteUtil.readInt(body, 8);
		p.toAddr = ByteUtil.readInt(body, 12);
		ByteUtil.readBytes(body, 16, p.key, 16);
		p.imType = ByteUtil.readShort(body, 32);
		p.imSeq = ByteUtil.readShort(body, 34);
		p.timestamp = ByteUtil.readInt(body, 36);
		p.priority = ByteUtil.readShort(body, 40);
		p.counter = ByteUtil.readInt(body, 42);
	}
	
	/**
	 * packet is the whole raw frame, so the header is reread from it and the key starts at offset
	 * 14, right after the header.
	 */
	private boolean parseSessionReply(QqFrame m, byte[] packet)
	{
		boolean result = false;
		try
		{
			SessionReply bm = (SessionReply)m;
			readHeader(bm, packet);

			if (bm.status == 0)
			{
				// An existing key array is reused and overwritten; a new 16-byte array is made
				// only when none exists.
				if (bm.sessionKey == null)
				{
					bm.sessionKey =  new byte[16];
				}
				ByteUtil.readBytes(packet, 14, bm.sessionKey, 16);
				int baseOffset = 14 + 16;
				// Offset 30 holds the server count; each server entry is one skipped byte, a
				// 2-byte length and that many bytes, read and discarded. Example: two servers of 4
				// and 6 bytes occupy 31..37 and 38..46.
				byte servers = packet[baseOffset];//30
				baseOffset += 1;

				for (int i = 0; i < servers; i++)
				{
					baseOffset++;
					int serverdataLen = ByteUtil.readShort(packet, baseOffset);
					baseOffset += 2;
					byte[] serverdIp = new byte[serverdataLen];
					ByteUtil.readBytes(packet, baseOffset, serverdIp, serverdataLen);
					baseOffset += serverdataLen;
				}
				// A status-0 reply succeeds even though the server entries are not kept.
				return true;
			}
			else if (bm.status == 0x0002)
			{
				// Status 2 carries a 4-byte session id at 14 and two checksum bytes at 18, copied
				// into the existing checksum array; any status other than 0 or 2 returns false.
				bm.sessionId = ByteUtil.readInt(packet, 14);
				ByteUtil.readBytes(packet, 18, bm.checksum, 2);
				result = true;
			}
			return result;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parsePictureReply(QqFrame m, byte[] data)
	{
		boolean result = false;
		try
		{
			PictureReply sm = (PictureReply)m;
			int offset = 0;
			// The first byte selects the layout; flag values other than 1 and 2 leave result
			// false.
			sm.flags = data[offset];//0
			offset += 1;

			switch (sm.flags)
			{
				case 0x01:
				{
					sm.length = ByteUtil.readShort(data, 1);//1
					offset += 2;
					// kind is the per-entry payload size. The counting loop steps 4 + kind bytes
					// from offset 4 until it reaches the array length. Example: 28 bytes with kind
					// 8 step 4, 16, 28, giving 2 entries. A length that does not divide evenly
					// rounds the count up and the final read runs past the end, which the catch
					// turns into false.
					sm.kind = data[3];//3
					offset += 1;
					int len = 4;
					int count = 0;
					while (len < data.length)
					{
						len += 4;
						len += sm.kind;
						count++;
					}
					sm.timestamps = new long[count];
					sm.payloads = new byte[count][sm.kind];
					for (int i=0; i < count; i++)
					{
						sm.timestamps[i] = ByteUtil.readInt(data, offset);
						offset += 4;
						ByteUtil.readBytes(data, offset, sm.payloads[i], sm.kind);
						offset += sm.kind;
					}
					result = true;
					break;
				}
				case 0x02:
				{
					// Flag 2: a 4-byte uin at 1 and everything from offset 5 to the end as
					// payload. An existing payload array is kept and must be large enough for
					// those bytes.
					sm.uin = ByteUtil.readInt(data, 1);
					int len = data.length - 5;
					if (sm.payload == null)
					{
						sm.payload = new byte[len];
					}
					ByteUtil.readBytes(data, 5, sm.payload, len);
					result = true;
					break;
				}
				default:
					break;
			}
		}
		catch (Exception ex)
		{
			result = false;
			ex.printStackTrace();
		}
		return result;
	}
	
	private static boolean parseLoginReply(QqFrame m, byte[] body)
	{
		try
		{
			int offset = 0;
			LoginReply sm = (LoginReply)m;
			// Status 0 layout: bytes 0..5 skipped, serverId at 6, bytes 10..13 skipped, a 32-byte
			// token at 14. A body of 50 bytes or more also has 4 extra bytes at 46, which shifts
			// the key-value count from offset 46 to 50.
			if (sm.status == 0)
			{
				offset += 4;// dword
				offset += 2;// word
				sm.serverId = ByteUtil.readInt(body, 6);
				offset += 4;// dword
				offset += 2;// word
				offset += 2;// word
				sm.token = new byte[32];
				ByteUtil.readBytes(body, 14, sm.token, 32);
				offset += 32;
				if ((50) <= body.length)
				{
					sm.extra = new byte[4];
					ByteUtil.readBytes(body, 46, sm.extra, 4);
					offset += 4;
				}
				// Key-value entries follow: type byte, 2-byte length, value. Only a type 1 entry
				// of exactly 4 bytes is kept, in sm.sessionKey, not the builder's sessionKey.
				byte kvcount = body[offset];
				offset++;
				for (int i = 0; i < kvcount; i++)
				{
					byte keyType = body[offset];
					offset++;
					short keyCount = ByteUtil.readShort(body, offset);
					offset += 2;
					byte[] value = new byte[keyCount];
					ByteUtil.readBytes(body, offset, value, keyCount);
					offset += keyCount;
					if (keyType == 0x01 && keyCount == 4)
					{
						sm.sessionKey = value;
					}
				}
				return true;
			}
			if (sm.status == 0x0002)
			{
				// Status 2 reads a 4-byte code at 0 and copies the first two body bytes into the
				// existing ack array.
				sm.code = ByteUtil.readInt(body, 0);
				ByteUtil.copyIn(sm.ack, 0, body, 2);
			}
			else if (sm.status != 0x000c && (sm.status == 0x0003 || sm.status == 0x0004))
			{
				// Statuses 3 and 4 carry a 2-byte length at 0 and error text from 2; every
				// non-exception path returns true.
				short len = ByteUtil.readShort(body, 0);
				byte[] buf = new byte[len];
				ByteUtil.readBytes(body, 2, buf, len);
				sm.errorText = ByteUtil.decodeString(buf);
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	
	private static boolean parseFriendStatusReply(QqFrame m, byte[] body)
	{
		try
		{
			FriendStatusReply sm = (FriendStatusReply)m;
			if (sm.status == 0)
			{
				int offset = 0;
				// Versions below 0x602 send a bare list of 4-byte ids, so the count is the body
				// length divided by 4. Example: 12 bytes give 3 ids.
				if (sm.protocolVersion < 0x602)
				{
					int room = body.length;
					sm.ids = new long[(room / 4)];
					int i =0;
					while (offset < body.length)
					{
						sm.ids[i] = ByteUtil.readInt(body, offset);
						offset += 4;
						i++;
					}
					return true;
				}
				sm.flags = body[0];
				offset += 1;
				if (sm.flags == 0)
				{
					sm.startTime = ByteUtil.readInt(body, 1);
					offset += 4;
					sm.endTime = ByteUtil.readInt(body, 5);
					offset += 4;
					// After the flag byte and two 4-byte times come 6-byte entries, so (length -
					// 9) / 6 is the count. Example: 21 bytes give 2.
					int count2 = (body.length - 1 - 4 - 4) / 6;
					sm.friendIds = new long[count2];
					sm.userFlags = new byte[count2];
					sm.statuses = new byte[count2];
					int i = 0;
					while (offset < body.length)
					{
						sm.friendIds[i] = ByteUtil.readInt(body, offset);
						offset += 4;
						sm.userFlags[i] = body[offset];
						offset++;
						byte v = body[offset];
						// Only bits 2..5 of the status byte are kept. Example: 0x2C shifted right
						// by two is 0x0B, masked with 0xF stays 11.
						sm.statuses[i] = (byte)((v >> 2) & 0xF);
						offset++;
						i++;
					}
					return true;
				}
			}
			// A non-zero status, or a non-zero flag byte, returns true with no lists filled.
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	
	//check desc
	private static boolean matchSegments(byte[] data, IncomingMessage packet)
	{
		// Scans the odd indices of data. Returns true only for the 0x13 ... 0x4c pattern with a
		// 0x7b and 0x7d seen earlier and a later 0x15 at the same parity; the other patterns set
		// packet.count to 1 or 3, or to nothing, and return false.
		boolean isWeather = false;
		byte[] desc = new byte[100];
		try
		{
			int marker = -1;
			int vend = 0;
			// Fixed 14-byte pattern compared against data through ByteUtil.sameBytes; because the
			// comparison does not depend on i, it gives the same answer on every pass.
			byte[] k = new byte[20];
			k[0] = 0; k[1] = 0x47; k[2] = 0x7d; k[3] = 0x3e; k[4] = 0x20;
			k[5] = 0x20; k[6] = 0; k[7] = 0x56; k[8] = 0; k[9] = 0x42; k[10] = 0x6d;
			k[11] = (byte)0xdb; k[12] = 0x64; k[13] = 0x7a;

			for (int i = 1; i < data.length; i += 2)
			{
				// The last 0x7b and 0x7d positions seen so far are remembered, so later matches
				// replace earlier ones.
				if (0x7b == data[i])
				{
					marker = i;
				}
				if (0x7d == data[i])
				{
					vend = i;
				}

				if (0x13 == data[i] && (i+2) < data.length && 0x4c == data[i+2])
				{
					// Both markers must have been seen before the 0x13 pattern, otherwise the
					// match fails.
					if (vend == 0 || marker == -1)
					{
						return false;
					}
					int type = -1;
					// The 0x15 search starts at i and moves in steps of 2, so it stays on odd
					// indices.
					for(int j=i;j<data.length;j+=2)
					{
						if (0x15 == data[j])
						{
							type = j;
							break;
						}
					}
					if (type == -1)
					{
						return false;
					}
					// Copies vend + 1 - marker bytes starting one before marker into desc, then
					// writes single bytes at positions 0, 2, 4, 6 and 8 past that length. Example:
					// marker 5 and vend 15 copy 11 bytes from index 4 and write at 11, 13, 15, 17
					// and 19. Ranges beyond the 100-byte desc throw and end in false.
					ByteUtil.copyRange(desc, 0, data, marker - 1, vend + 1 - marker);
					byte sid = data[(type + 4)];
					desc[vend + 1 - marker] = (byte)(data[(type + 6)] - 0x41 + 0x30);
					desc[(vend + 1 - marker) + 2] = 0x2e;
					// The byte four past the 0x15 position chooses one of three fixed byte
					// triples; any other value leaves those three slots zero.
					switch (sid)
					{
						case 65:
							desc[(vend + 1 - marker) + 4] = 0x6a;
							desc[(vend + 1 - marker) + 6] = 0x70;
							desc[(vend + 1 - marker) + 8] = 0x67;
							break;
						case 67:
							desc[(vend + 1 - marker) + 4] = 0x67;
							desc[(vend + 1 - marker) + 6] = 0x69;
							desc[(vend + 1 - marker) + 8] = 0x66;
							break;
						case 68:
							desc[(vend + 1 - marker) + 4] = 0x62;
							desc[(vend + 1 - marker) + 6] = 0x6d;
							desc[(vend + 1 - marker) + 8] = 0x70;
							break;
						default:
							break;
					}
					isWeather = true;
					break;
				}
				else if (0x15 == data[i] && (i + 2) < data.length && 0x33 == data[i + 2])
				{
					// These branches end the scan with false; only the first two set packet.count,
					// which parseIncomingMessage then uses to decide how to finish.
					packet.count = 1;
					isWeather = false;
					break;
				}
				else if (ByteUtil.sameBytes(k, data, 14))
				{
					packet.count = 3;
					isWeather = false;
					break;
				}
				else if((i+2) < data.length && 0x47 == data[i+2])
				{
					isWeather = false;
					break;
				}
			}

		}
		catch (Exception ex)
		{
			isWeather = false;
			ex.printStackTrace();
		}

		if (isWeather)
		{
			ByteUtil.decodeString(desc);
		}
		return isWeather;
	}
	
	private boolean parseIncomingMessage(QqFrame m, byte[] body)
	{
		boolean result = false;
		try
		{
			
			IncomingMessage sm = (IncomingMessage)m;
			// Any non-zero status makes the message unparsed and parseReply returns null.
			if (sm.status != 0)
			{
				return result;
			}
			int offset = 0;
			// The header width depends on the protocol version. Example at 0x606: type at 0..1,
			// sender at 2..5, time at 6..9, length at 10..11, text from 12. At 0x600: type at 0,
			// time at 1..4, length at 5..6, text from 7.
			if(sm.protocolVersion > 0x601)
			{
				
				sm.type = ByteUtil.readShort(body, offset);//0
				offset += 2;
			}
			else 
			{
				sm.type = body[offset];//0 byte
				offset++;
			}
			
			if (sm.protocolVersion >= 0x605)
			{
				sm.senderId = ByteUtil.readInt(body, offset);// dword
				offset += 4;
			}
			sm.time = ByteUtil.readInt(body, offset);// dword
			offset += 4;
			short bodyLen = ByteUtil.readShort(body, offset);// word
			offset += 2;

			byte[] bodyChar;

			switch (sm.type)
			{
				case 0x0001:
				case 0x0002:
				case 0x0003:
				case 0x0004:
				case 0x0005:
				case 0x0006:
				case 0x0007:
				case 0x0008:
				case 0x0009:
				case 0x000a:
				case 0x0201:
				case 0x0202:
				{
					// A time value of 9999 rejects the message outright.
					if (sm.time == 9999)
					{
						return false;
					}
					bodyChar = new byte[bodyLen];
					ByteUtil.readBytes(body, offset, bodyChar, bodyLen);
					// matchSegments may set sm.count: a count of 0 decodes the text, 1 succeeds
					// without text, and any other value, including 3, leaves result false.
					boolean isWeather = matchSegments(bodyChar, sm);
					if (isWeather)
					{
						return false;
					}
					else if (sm.count == 0)
					{
						sm.text = ByteUtil.decodeString(bodyChar);
						result = true;
					}
					else if (sm.count == 1)
					{
						result = true;
					}
					break;
				}
				case 0x000b:
				{
					// One byte is skipped, then the header id; the header length sits two bytes
					// further on, and offset jumps four so those two leading bytes are skipped
					// too. One byte between header text and body length is skipped as well.
					offset += 1;
					sm.article.headerId = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.article.headerLen = ByteUtil.readShort(body, offset + 2);
					offset += 4;
					bodyChar = new byte[sm.article.headerLen];
					ByteUtil.readBytes(body, offset, bodyChar, sm.article.headerLen);
					offset += sm.article.headerLen;
					sm.article.headerText = ByteUtil.decodeString(bodyChar);
					offset++;
					sm.article.bodyLen = ByteUtil.readShort(body, offset);
					offset += 2;
					bodyChar = new byte[sm.article.bodyLen];
					ByteUtil.readBytes(body, offset, bodyChar, sm.article.bodyLen);
					sm.article.bodyText = ByteUtil.decodeString(bodyChar);
					sm.article.bodyText = sm.article.bodyText.trim();
					result = true;
					break;

				}

				case 0x000c:
				{
					// After one skipped byte come a length-prefixed phone string and a
					// length-prefixed nick, both trimmed.
					offset += 1;
					sm.contact.phoneLen = ByteUtil.readShort(body, offset);
					offset += 2;
					bodyChar = new byte[sm.contact.phoneLen];
					ByteUtil.readBytes(body, offset, bodyChar, sm.contact.phoneLen);
					offset += sm.contact.phoneLen;
					sm.contact.phone = ByteUtil.decodeString(bodyChar);
					sm.contact.phone = sm.contact.phone.trim();

					//处理+86开头的手机号
					if (sm.contact.phone != null && sm.contact.phone.length() > 0)
					{
						// A leading 86 is stripped first; a value starting with +86 does not start
						// with 86, so it reaches the second branch and loses three characters.
						if (sm.contact.phone.startsWith("86"))
						{
							sm.contact.phone = sm.contact.phone.substring(2);
						}
						else if (sm.contact.phone.startsWith("+86"))
						{
							sm.contact.phone = sm.contact.phone.substring(3);
						}
					}

					sm.contact.nickLen = ByteUtil.readShort(body, offset);
					offset += 2;
					bodyChar = new byte[sm.contact.nickLen];
					ByteUtil.readBytes(body, offset, bodyChar, sm.contact.nickLen);
					offset += sm.contact.nickLen;
					sm.contact.nick = ByteUtil.decodeString(bodyChar);
					sm.contact.nick = sm.contact.nick.trim();
					result = true;
					break;
				}

				case 0x000d:
				case 0x000e:
				case 0x0095:
					// These message types leave result false, so parseReply returns null for them.
					break;

				case 0x0012:
				{
					result = true;
					break;
				}

				case 0x0018:
				{
					// Only the marker pair 5, 0 is decoded: two bytes skipped, then three
					// length-prefixed strings; the first is decoded and dropped, the second
					// becomes notice.title and the third notice.content. Other pairs leave result
					// false.
					byte b1 = body[offset];
					offset++;
					byte b2 = body[offset];
					offset++;
					if (b1 == 0x05 && b2 == 0x00)
					{
						offset += 2;
						short len = ByteUtil.readShort(body, offset);
						offset += 2;
						byte[] title_bytes = new byte[len];
						ByteUtil.readBytes(body, offset, title_bytes, len);
						offset += len;
						ByteUtil.decodeString(title_bytes);
						len = ByteUtil.readShort(body, offset);
						offset += 2;
						byte[] contentByte = new byte[len];
						ByteUtil.readBytes(body, offset, contentByte, len);
						offset += len;
						sm.notice.title = ByteUtil.decodeString(contentByte);
						len = ByteUtil.readShort(body, offset);
						offset += 2;
						byte[] tailByte = new byte[len];
						ByteUtil.readBytes(body, offset, tailByte, len);
						offset += len;
						sm.notice.content = ByteUtil.decodeString(tailByte);
						result = true;
					}
					break;
				}

				case 0x0020:
				case 0x0021:
				case 0x0022:
				case 0x0023:
				case 0x0024:
				case 0x0025:
				case 0x0026:
				case 0x0027:
				case 0x0028:
				case 0x0029:
				case 0x002a:
				case 0x002c:
					// These group-related types are not decoded and end as null.
					break;

				//群消息
				case 0x002b:
				{
					// Layout: group id, one skipped byte, sender, four skipped bytes, time, four
					// more skipped bytes, then a 2-byte text length.
					sm.groupMessage.groupId = ByteUtil.readInt(body, offset);
					offset += 4;
					offset++;
					sm.groupMessage.senderId = ByteUtil.readInt(body, offset);
					offset += 4;

					offset += 4;
					sm.groupMessage.time = ByteUtil.readInt(body, offset);
					offset += 4;
					offset += 4;
					sm.groupMessage.textLen = ByteUtil.readShort(body, offset);
					offset += 2;
					// A message from this builder's own userId gets null text and leaves result
					// false, so parseReply drops it.
					if (sm.groupMessage.senderId == this.userId)
					{
						sm.groupMessage.text = null;
						break;
					}
					int len = sm.groupMessage.textLen;
					byte[] name_bytes = new byte[len];
					ByteUtil.copyRange(name_bytes, 0, body, offset, len);
					int validbegin;
					int vlen;
					int i = 0;
					// The first 10 text bytes are skipped. vlen is made even, then shortened to
					// end at the first 0x20, 0x00 pair found from byte 10 on. Example: textLen 20
					// with that pair at 14 keeps bytes 10..13 (vlen 4). A textLen below 10 gives a
					// negative size and the catch returns false.
					validbegin = 10;
					vlen = len - validbegin;
					if (vlen % 2 != 0)
					{
						vlen -= 1;
					}
					for (i = validbegin; i + 1 < sm.groupMessage.textLen; i += 2)
					{
						if (name_bytes[i] == 0x20 && name_bytes[i + 1] == 0)
						{
							break;
						}
					}
					// When no pair is found, i ends at textLen for an even length, keeping the
					// even-trimmed vlen; for an odd length it ends one short and produces the same
					// even value.
					if (i != sm.groupMessage.textLen)
					{
						vlen = i - validbegin;
					}
					byte[] name_cut = new byte[vlen];
					ByteUtil.readBytes(name_bytes, validbegin, name_cut, vlen);
					boolean isWeather = false;
					byte[] datas = name_bytes;
					// The whole text, including the skipped first bytes, is searched for 0x15
					// followed two bytes later by 0x36; a hit sets mode 1 and leaves text unset.
					if (datas != null && datas.length > 0)
					{
						for (int idx = 0; idx < datas.length; idx++)
						{
							if (0x15 == datas[idx] && idx + 2 < datas.length && 0x36 == datas[idx + 2])
							{
								isWeather = true;
								break;
							}
						}
					}
					if (isWeather)
					{
						sm.groupMessage.mode = 1;
					}
					else
					{
						sm.groupMessage.mode = 0;
						sm.groupMessage.text = ByteUtil.decodeString(name_cut);
					}
					result = true;
					break;
				}

				case 0x0060:
				{
					// Only the marker pair 2, 1 is decoded: four bytes skipped, then a
					// length-prefixed title and content, both trimmed; other pairs leave result
					// false.
					byte b1 = body[offset];
					offset++;
					byte b2 = body[offset];
					offset++;
					if (b1 == 0x02 && b2 == 0x01)
					{
						offset += 4;
						short len = ByteUtil.readShort(body, offset);
						offset += 2;
						byte[] title_bytes = new byte[len];
						ByteUtil.readBytes(body, offset, title_bytes, len);
						offset += len;
						sm.notice.title = ByteUtil.decodeString(title_bytes);
						sm.notice.title = sm.notice.title.trim();
						len = ByteUtil.readShort(body, offset);
						offset += 2;
						byte[] contentByte = new byte[len];
						ByteUtil.readBytes(body, offset, contentByte, len);
						offset += len;
						sm.notice.content = ByteUtil.decodeString(contentByte);
						sm.notice.content = sm.notice.content.trim();
						result = true;
					}
					break;
				}

				case 0x008c:
				{
					sm.media.blockLen = ByteUtil.readShort(body, offset);
					offset += 2;
					// blockStart lets the code jump to the end of the media block by blockLen,
					// however many bytes the name and data actually used.
					int blockStart = offset;
					sm.media.kind = body[offset];
					offset++;
					sm.media.subKind = body[offset];
					offset++;
					sm.media.flag = body[offset];
					offset++;
					// Eight bytes between the flag and the name length are skipped.
					offset += 8;
					short nameLen = ByteUtil.readShort(body, offset);
					offset += 2;
					sm.media.name = new byte[nameLen];
					ByteUtil.readBytes(body, offset, sm.media.name, nameLen);
					offset += nameLen;
					short dataLen = ByteUtil.readShort(body, offset);
					offset += 2;
					sm.media.data = new byte[dataLen];
					ByteUtil.readBytes(body, offset, sm.media.data, dataLen);
					// After the block, a length-prefixed region is skipped, then digest fills the
					// existing array by its own length, and every byte left to the end becomes
					// text.
					offset = blockStart + sm.media.blockLen;
					short skipLen = ByteUtil.readShort(body, offset);
					offset += 2;
					offset += skipLen;
					ByteUtil.readBytes(body, offset, sm.media.digest, sm.media.digest.length);
					offset += sm.media.digest.length;
					int textLen = body.length - offset;
					byte[] textBytes = new byte[textLen];
					ByteUtil.readBytes(body, offset, textBytes, textLen);
					sm.text = ByteUtil.decodeString(textBytes);
					result = true;
					break;
				}

				default:
					result = false;
					break;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			result = false;
		}
		return result;
	}
	
	private static boolean parseTimeReply(QqFrame m, byte[] body)
	{
		try
		{
			TimeReply sm = (TimeReply)m;
			// A non-zero status still succeeds, with time and offset left unread; status 0 reads a
			// 4-byte time at 0 and a 2-byte value at 4.
			if (sm.status == 0)
			{
				sm.time = ByteUtil.readInt(body, 0);
				sm.offset = ByteUtil.readShort(body, 4);
				return true;
			}
			else
			{
				return true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseUserInfoReply(QqFrame m, byte[] body)
	{
		try
		{
			UserInfoReply sm = (UserInfoReply)m;
			// A non-zero status fails the reply; a version outside 1..3 also fails, at the else
			// below.
			if (sm.status != 0)
			{
				return false;
			}

			int offset = 0;
			byte[] buf;
			sm.version = ByteUtil.readShort(body, offset);
			offset += 2;
			if (sm.version == 1 || sm.version == 2 || sm.version == 3)
			{
				if (sm.version == 2)
				{
					// Version 2 fixed layout: uin at 2, age at 6, gender at 8, province at 10,
					// nickname length at 12 with the nickname from 14, then a length-prefixed
					// signature.
					sm.uin = ByteUtil.readInt(body, offset);//2
					offset += 4;
					sm.age = ByteUtil.readShort(body, offset);//6
					offset += 2;
					sm.gender = ByteUtil.readShort(body, offset);//8
					offset += 2;
					sm.province = ByteUtil.readShort(body, offset);//10
					offset += 2;
					sm.nicknameLen = ByteUtil.readShort(body, offset);//12
					offset += 2;
					buf = new byte[ sm.nicknameLen];
					ByteUtil.readBytes(body, offset, buf, sm.nicknameLen);
					sm.nickname = ByteUtil.decodeString(buf);
					offset += sm.nicknameLen;
					sm.signatureLen = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.signatureLen];
					ByteUtil.readBytes(body, offset, buf, sm.signatureLen);
					sm.signature = ByteUtil.decodeString(buf);
					offset += sm.signatureLen;
					return true;
				}
				if (sm.version == 3)
				{
					// Version 3 is a long chain of fields mostly shaped as a 2-byte length then
					// that many bytes; each read advances offset by its own length, so one wrong
					// length shifts every later field. The unknown and reserved fields are decoded
					// and dropped, keeping only their lengths.
					sm.uin = ByteUtil.readInt(body, offset);//2 dword
					offset += 4;
					sm.nicknameLen = ByteUtil.readShort(body, offset);//6 word
					offset += 2;
					buf = new byte[ sm.nicknameLen];
					ByteUtil.readBytes(body, offset, buf, sm.nicknameLen);
					sm.nickname = ByteUtil.decodeString(buf);
					offset += sm.nicknameLen;
					sm.locationLen = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.locationLen];
					ByteUtil.readBytes(body, offset, buf, sm.locationLen);
					sm.location = ByteUtil.decodeString(buf);
					offset += sm.locationLen;

					sm.signatureLen = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.signatureLen];
					ByteUtil.readBytes(body, offset, buf, sm.signatureLen);
					sm.signature = ByteUtil.decodeString(buf);
					offset += sm.signatureLen;

					sm.unknown1Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown1Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown1Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown1Len;

					sm.unknown2Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown2Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown2Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown2Len;

					sm.unknown3Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown3Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown3Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown3Len;

					// Gender and province are plain shorts in the middle of the chain, read
					// without a length prefix.
					sm.gender = ByteUtil.readShort(body, offset);
					offset += 2;
					sm.province = ByteUtil.readShort(body, offset);
					offset += 2;

					sm.schoolLen = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.schoolLen];
					ByteUtil.readBytes(body, offset, buf, sm.schoolLen);
					sm.school = ByteUtil.decodeString(buf);
					offset += sm.schoolLen;

					sm.unknown4Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown4Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown4Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown4Len;

					sm.unknown5Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown5Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown5Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown5Len;

					sm.unknown6Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown6Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown6Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown6Len;

					sm.unknown7Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown7Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown7Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown7Len;

					sm.unknown8Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown8Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown8Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown8Len;

					sm.unknown9Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown9Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown9Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown9Len;

					sm.unknown10Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown10Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown10Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown10Len;

					sm.unknown11Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown11Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown11Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown11Len;

					sm.unknown12Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown12Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown12Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown12Len;

					sm.unknown13Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown13Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown13Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown13Len;

					// Age is another plain short between length-prefixed fields.
					sm.age = ByteUtil.readShort(body, offset);
					offset += 2;

					sm.unknown14Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.unknown14Len];
					ByteUtil.readBytes(body, offset, buf, sm.unknown14Len);
					ByteUtil.decodeString(buf);
					offset += sm.unknown14Len;

					sm.reserved1Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.reserved1Len];
					ByteUtil.readBytes(body, offset, buf, sm.reserved1Len);
					ByteUtil.decodeString(buf);
					offset += sm.reserved1Len;

					sm.descriptionLen = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.descriptionLen];
					ByteUtil.readBytes(body, offset, buf, sm.descriptionLen);
					sm.description = ByteUtil.decodeString(buf);
					offset += sm.descriptionLen;

					sm.titleLen = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.titleLen];
					ByteUtil.readBytes(body, offset, buf, sm.titleLen);
					sm.title = ByteUtil.decodeString(buf);
					offset += sm.titleLen;

					sm.reserved2Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.reserved2Len];
					ByteUtil.readBytes(body, offset, buf, sm.reserved2Len);
					ByteUtil.decodeString(buf);
					offset += sm.reserved2Len;

					sm.reserved3Len = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.reserved3Len];
					ByteUtil.readBytes(body, offset, buf, sm.reserved3Len);
					ByteUtil.decodeString(buf);
					offset += sm.reserved3Len;

					// Three bytes are skipped before the note length.
					offset += 3;

					sm.noteLen = ByteUtil.readShort(body, offset);
					offset += 2;
					buf = new byte[sm.noteLen];
					ByteUtil.readBytes(body, offset, buf, sm.noteLen);
					sm.note = ByteUtil.decodeString(buf);
					offset += sm.noteLen;

					// 超出 0..12 的值按 0 处理
					sm.firstIndex = body[offset];
					// The signed byte also covers values of 0x80 and up, which read as negative
					// and are reset to 0. Example: 15 becomes 0, and so does 0xF0.
					if (sm.firstIndex < 0 || sm.firstIndex > 12)
					{
						sm.firstIndex = 0;
					}
					offset++;
					sm.secondIndex = body[offset];
					if (sm.secondIndex < 0 || sm.secondIndex > 12)
					{
						sm.secondIndex = 0;
					}
					offset++;
					sm.lastFlag = body[offset];
				}
				else if (sm.version == 1)
				{
					// Version 1 carries only uin and a length-prefixed nickname.
					sm.uin = ByteUtil.readInt(body, offset);//2
					offset += 4;
					sm.nicknameLen = ByteUtil.readShort(body, offset);//6
					offset += 2;
					byte[] nickname_bytes = new byte[sm.nicknameLen];
					ByteUtil.readBytes(body, offset, nickname_bytes, sm.nicknameLen);
					sm.nickname = ByteUtil.decodeString(nickname_bytes);
					offset += sm.nicknameLen;

				}
			}
			else
			{
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseAddFriendReply(QqFrame m, byte[] body)
	{
		try
		{
			AddFriendReply sm = (AddFriendReply)m;
			int offset = 0;
			// kind and subKind are read for every reply; kinds other than 3 stop there with
			// success.
			sm.kind = body[0];
			offset++;
			sm.subKind = body[1];
			offset++;
			int cur = 2;
			if (sm.kind == 3)
			{
				int count = 0;
				// Four bytes are skipped, then entries of uin (4), group id (4), a 2-byte name
				// length and the name are counted before reading. Example: a 34-byte body holds
				// entries of 13 and 15 bytes, giving a count of 2.
				cur += 4;
				while (cur < body.length)
				{
					cur += 4;
					cur += 4;
					short nameSize = ByteUtil.readShort(body, cur);
					cur += 2;
					cur += nameSize;
					count++;
				}
				offset += 4;
				sm.uins = new long[count];
				sm.groupIds = new long[count];
				sm.nameLengths = new short[count];
				sm.names = new String[count];
				for (int i = 0; i < count; i++)
				{
					sm.uins[i] = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.groupIds[i] = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.nameLengths[i] = ByteUtil.readShort(body, offset);
					offset += 2;
					// A zero or negative name length leaves that names slot null and does not
					// advance offset.
					if (sm.nameLengths[i] > 0)
					{
						byte[] nameByte = new byte[sm.nameLengths[i]];
						ByteUtil.readBytes(body, offset, nameByte, sm.nameLengths[i]);
						sm.names[i] = ByteUtil.decodeString(nameByte);
						offset += sm.nameLengths[i];
					}
				}
				return true;
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseListReply(QqFrame m, byte[] body)
	{
		try
		{
			TableData sm = (TableData)m;
			// A non-zero status succeeds with no table filled.
			if (sm.status != 0)
			{
				return true;
			}

			int count = 0;
			int cur = 0;
			// First pass only counts entries so the arrays can be sized exactly; each entry is id
			// (4), level (2), cost (2), flag (2), a length-prefixed name and a length-prefixed
			// description. Example: a 4-byte name and 6-byte description make a 24-byte entry.
			while (cur < body.length)
			{
				cur += 8;
				cur += 2;
				short len1 = ByteUtil.readShort(body, cur);
				cur += 2;
				cur += len1;
				short len2 = ByteUtil.readShort(body, cur);
				cur += 2;
				cur += len2;
				count++;
			}
			sm.ids = new long[count];
			sm.levels = new short[count];
			sm.costs = new short[count];
			sm.flags = new short[count];
			sm.names = new String[count];
			sm.descriptions = new String[count];
			
			// Second pass restarts from 0 and must follow exactly the same layout as the counting
			// pass, or i runs past the array.
			cur = 0;
			int i = 0;
			while (cur < body.length)
			{
				sm.ids[i] = ByteUtil.readInt(body, cur);
				cur += 4;
				sm.levels[i] = ByteUtil.readShort(body, cur);
				cur += 2;
				sm.costs[i] = ByteUtil.readShort(body, cur);
				cur += 2;
				sm.flags[i] = ByteUtil.readShort(body, cur);
				cur += 2;
				short len1 = ByteUtil.readShort(body, cur);
				cur += 2;
				byte[] dataByte = new byte[len1];
				ByteUtil.readBytes(body, cur, dataByte, len1);
				cur += len1;
				sm.names[i] = ByteUtil.decodeString(dataByte);
				short len2 = ByteUtil.readShort(body, cur);
				cur += 2;
				dataByte = new byte[len2];
				ByteUtil.readBytes(body, cur, dataByte, len2);
				sm.descriptions[i] = ByteUtil.decodeString(dataByte);
				cur += len2;
				i++;
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseShortRecord(QqFrame m, byte[] body)
	{
		try
		{
			ShortRecord sm = (ShortRecord)m;
			if (sm.status == 0)
			{
				// Only status 0 carries a code, read from offset 4; bytes 0..3 are ignored.
				sm.code = ByteUtil.readShort(body, 4);
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseAgentKeyReply(QqFrame m, byte[] body)
	{
		try
		{
			AgentKeyReply sm = (AgentKeyReply)m;
			if (sm.status == 0)
			{
				// Byte 1 is skipped; 16 bytes are read from 2, then a length at 18 and that many
				// extra bytes from 19.
				sm.flag = body[0];
				sm.payload = new byte[16];
				ByteUtil.readBytes(body, 2, sm.payload, 16);
				// Masking with 0xFF reads the length unsigned. Example: 0xC8 gives 200 rather than
				// -56.
				sm.length = (short)(0xFF & body[0x12]);
				sm.extra = new byte[sm.length];
				ByteUtil.readBytes(body, 19, sm.extra, sm.length);
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseFriendListReply(QqFrame m, byte[] body)
	{
		try
		{
			FriendListReply sm = (FriendListReply)m;
			int offset = 0;
			// Layout: next start at 0, count at 2, then entries of uin (4), group id (4), face
			// (2), age, gender and a one-byte name length followed by the name.
			sm.nextStart = ByteUtil.readShort(body, 0);
			offset += 2;

			sm.count = ByteUtil.readShort(body, 2);
			offset += 2;
			// A count of 0 or less succeeds with no arrays.
			if (sm.count > 0)
			{
				sm.uins = new long[sm.count];
				sm.groupIds = new long[sm.count];
				sm.faces = new short[sm.count];
				sm.ages = new byte[sm.count];
				sm.genders = new byte[sm.count];
				sm.nameLengths = new byte[sm.count];
				sm.names = new String[sm.count];
				for (int i = 0; i < sm.count; i++)
				{
					sm.uins[i] = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.groupIds[i] = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.faces[i] = ByteUtil.readShort(body, offset);
					offset += 2;
					sm.ages[i] = body[offset];
					offset++;
					sm.genders[i] = body[offset];
					offset++;
					// The name length byte is signed; a value of 0x80 or more is negative, the
					// array allocation throws, and the reply fails without a stack trace.
					sm.nameLengths[i] = body[offset];
					offset++;				
					
					byte[] name_bytes = new byte[sm.nameLengths[i]];
					ByteUtil.readBytes(body, offset, name_bytes, sm.nameLengths[i]);
					sm.names[i] = ByteUtil.decodeString(name_bytes);
					offset += sm.nameLengths[i];
				}
				return true;
			}
			return true;
		}
		catch  (Exception ex)
		{
			return false;
		}
	}
	
	private static boolean parseMessageReply(QqFrame m, byte[] body)
	{
		MessageReply sm = (MessageReply)m;
		try
		{
			int len = 0;

			int offset = 0;
			sm.kind = body[0];//0
			offset++;
			// Kind 1 carries a single value byte at 1. Kinds other than 0, 1 and 3 succeed with no
			// entries.
			if (sm.kind == 0x01)
			{
				sm.value = body[1];
				return true;
			}
			if (sm.kind != 0 && sm.kind != 0x03)
			{
				return true;
			}

			int count = 0;
			if (sm.kind != 0x03)
			{
				sm.subKind = body[1];
				offset += 1;
				int right = body.length;
				// Entries for kind 0 start at 2; each is 5 bytes (id and flag) plus seven
				// length-prefixed strings, so len sums 5 + 7 * 2 plus the string lengths. Example:
				// all strings empty gives a 19-byte entry. len is reset after each entry.
				for (int i=2;i<right;)
				{
					len += 0x5;//id dword + flag byte

					int senderLen = ByteUtil.readShort(body, i + len);
					len += 2;
					len += senderLen;

					int dialogLen = ByteUtil.readShort(body, i + len);
					len += 2;
					len += dialogLen;

					int titleLen = ByteUtil.readShort(body, i + len);
					len += 2;
					len += titleLen;

					int bodyLen = ByteUtil.readShort(body, i + len);
					len += 2;
					len += bodyLen;

					int contentLen = ByteUtil.readShort(body, i + len);
					len += 2;
					len += contentLen;

					int attachLen = ByteUtil.readShort(body, i + len);
					len += 2;
					len += attachLen;

					int extraLen = ByteUtil.readShort(body, i + len);
					len += 2;
					len += extraLen;

					i += len;
					len = 0;
					count++;
				}
			}
			else
			{
				// Kind 3 holds at most one entry, starting at offset 1; a body of one byte or less
				// succeeds with no entries.
				if (body.length <= 1)
				{
					return true;
				}
				count = 1;
			}
			if (count > 0)
			{
				sm.ids = new long[count];
				sm.flags = new byte[count];
				sm.senders = new String[count];
				sm.recipients = new String[count];
				sm.titles = new String[count];
				sm.bodies = new String[count];
				sm.dates = new String[count];
				sm.urls = new String[count];
				sm.extras = new String[count];

				for(int i =0;i<count;i++)
				{
					// offset is 2 for kind 0 (after kind and subKind) and 1 for kind 3, and must
					// match the layout the counting loop walked.
					sm.ids[i] = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.flags[i] = body[offset];
					offset += 1;
					int dataLen;
					byte[] dataByte;

					dataLen = ByteUtil.readShort(body, offset);
					offset += 2;
					dataByte = new byte[dataLen];
					ByteUtil.readBytes(body, offset, dataByte, dataLen);
					sm.senders[i] = ByteUtil.decodeString(dataByte);
					offset += dataLen;

					dataLen = ByteUtil.readShort(body, offset);
					offset += 2;
					dataByte = new byte[dataLen];
					ByteUtil.readBytes(body, offset, dataByte, dataLen);
					sm.recipients[i] = ByteUtil.decodeString(dataByte);
					offset += dataLen;

					dataLen = ByteUtil.readShort(body, offset);
					offset += 2;
					dataByte = new byte[dataLen];
					ByteUtil.readBytes(body, offset, dataByte, dataLen);
					sm.titles[i] = ByteUtil.decodeString(dataByte);
					offset += dataLen;

					dataLen = ByteUtil.readShort(body, offset);
					offset += 2;
					dataByte = new byte[dataLen];
					ByteUtil.readBytes(body, offset, dataByte, dataLen);
					sm.bodies[i] = ByteUtil.decodeString(dataByte);
					offset += dataLen;

					dataLen = ByteUtil.readShort(body, offset);
					offset += 2;
					dataByte = new byte[dataLen];
					ByteUtil.readBytes(body, offset, dataByte, dataLen);
					sm.dates[i] = ByteUtil.decodeString(dataByte);
					offset += dataLen;

					dataLen = ByteUtil.readShort(body, offset);
					offset += 2;
					dataByte = new byte[dataLen];
					ByteUtil.readBytes(body, offset, dataByte, dataLen);
					sm.urls[i] = ByteUtil.decodeString(dataByte);
					offset += dataLen;

					dataLen = ByteUtil.readShort(body, offset);
					offset += 2;
					dataByte = new byte[dataLen];
					ByteUtil.readBytes(body, offset, dataByte, dataLen);
					sm.extras[i] = ByteUtil.decodeString(dataByte);
					offset += dataLen;

				}
				return true;
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseGroupNamesReply(QqFrame m, byte[] body)
	{
		boolean result = false;
		try
		{
			GroupNamesReply sm = (GroupNamesReply)m;
			int offset = 0;
			// Bytes 1..5 are skipped for both layouts; kinds other than 0x01 and 0x1f leave result
			// false and the reply becomes null.
			sm.kind = body[0];
			offset++;
			offset++;

			offset += 4;
			int count = 0;
			if (sm.kind == 0x01)
			{
				// Kind 1 uses fixed 33-byte entries (one id byte plus a 32-byte name) after the
				// 6-byte prefix. Example: a 72-byte body gives (72 - 6) / 33 = 2 entries; leftover
				// bytes are ignored.
				int entries = (body.length - 1 - 1 - 4) / 33;
				if (entries > 0)
				{
					sm.ids = new byte[entries];
					sm.names = new String[entries];
					for (int i = 0; i < entries; i++)
					{
						sm.ids[i] = body[offset];
						offset += 1;
						int dataLen = 32;
						byte[] dataByte = new byte[dataLen];
						ByteUtil.readBytes(body, offset, dataByte, dataLen);
						sm.names[i] = ByteUtil.decodeString(dataByte);
						offset += 0x20;
					}
				}
				result = true;
			}
			else if (sm.kind == 0x1f)
			{
				// Kind 0x1f moves offset to 8 and counts entries of id, flag, a 2-byte name length
				// and the name, starting at 8, before reading them.
				offset += 2;
				int remain = 8;
				while (remain < body.length)
				{
					remain += 2;
					int namelen = ByteUtil.readShort(body, remain);
					remain += 2;
					remain += namelen;
					count++;
				}
				sm.ids = new byte[count];
				sm.flags = new byte[count];
				sm.names = new String[count];
				for (int i = 0; i < count; i++)
				{
					sm.ids[i] = body[offset];
					offset += 1;
					sm.flags[i] = body[offset];
					offset += 1;
					short namelen = ByteUtil.readShort(body, offset);
					offset += 2;
					byte[] name_bytes = new byte[namelen];
					ByteUtil.readBytes(body, offset, name_bytes, namelen);
					offset += namelen;
					sm.names[i] = ByteUtil.decodeString(name_bytes);
				}
				return true;
			}
		}
		catch (Exception ex)
		{
			result = false;
			ex.printStackTrace();
		}
		return result;
	}
	
	private static boolean parseRecordReply(QqFrame m, byte[] body)
	{
		boolean result;
		try
		{
			RecordReply sm = (RecordReply)m;
			int offset = 0;
			// Entries are id (4), kind, subKind, a 2-byte size, a 2-byte name length (also stored
			// in extraSizes), the name and a state byte; a count of 0 or less succeeds with no
			// arrays.
			sm.count = ByteUtil.readShort(body, 0);
			offset += 2;
			if (sm.count > 0)
			{
				sm.ids = new long[sm.count];
				sm.kinds = new byte[sm.count];
				sm.subKinds = new byte[sm.count];
				sm.sizes = new short[sm.count];
				sm.extraSizes = new short[sm.count];
				sm.names = new String[sm.count];
				sm.states = new byte[sm.count];
				for (int i = 0; i < sm.count; i++)
				{
					sm.ids[i] = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.kinds[i] = body[offset];
					offset++;
					sm.subKinds[i] = body[offset];
					offset++;

					sm.sizes[i] = ByteUtil.readShort(body, offset);
					offset += 2;
					short nameLen = ByteUtil.readShort(body, offset);
					sm.extraSizes[i] = nameLen;
					offset += 2;
					if (nameLen > 0)
					{
						byte[] name = new byte[nameLen];
						ByteUtil.readBytes(body, offset, name, nameLen);
						sm.names[i] = ByteUtil.decodeString(name);
					}
					// offset advances by nameLen even when it is 0 or negative, while the name
					// itself is read only for positive lengths.
					offset += nameLen;
					sm.states[i] = body[offset];
					offset++;

				}
			}
			result = true;
		}
		catch (Exception ex)
		{
			result = false;
			ex.printStackTrace();
		}
		return result;
	}
	
	private static boolean parseAvatarReply(QqFrame m, byte[] packet)
	{
		boolean result = false;
		try
		{
			AvatarReply sm = (AvatarReply)m;
			int offset = 0;
			sm.kind = packet[0];
			offset++;
			// A count of 0 or less leaves result false, so parseReply returns null; a positive
			// count reads 38-byte entries: id, type, stamp, width, height, offset, a 16-byte hash,
			// time, size and flag.
			sm.count = ByteUtil.readShort(packet, 1);
			offset += 2;
			if (sm.count > 0)
			{
				
				sm.ids = new long[sm.count];
				sm.types = new byte[sm.count];
				sm.stamps = new long[sm.count];
				sm.widths = new short[sm.count];
				sm.heights = new short[sm.count];
				sm.offsets = new short[sm.count];
				sm.hashes = new byte[sm.count][16];
				sm.times = new long[sm.count];
				sm.sizes = new short[sm.count];
				sm.flags = new byte[sm.count];
				
				for (int i=0; i < sm.count; i++)
				{
					sm.ids[i] = ByteUtil.readInt(packet, offset);
					offset += 4;
					sm.types[i] = packet[offset];
					offset++;
					sm.stamps[i] = ByteUtil.readInt(packet, offset);
					offset += 4;
					sm.widths[i] = ByteUtil.readShort(packet, offset);
					offset += 2;
					sm.heights[i] = ByteUtil.readShort(packet, offset);
					offset += 2;
					sm.offsets[i] = ByteUtil.readShort(packet, offset);
					offset += 2;
					ByteUtil.readBytes(packet, offset, sm.hashes[i], 16);
					offset += 16;
					sm.times[i] = ByteUtil.readInt(packet, offset);
					offset += 4;
					sm.sizes[i] = ByteUtil.readShort(packet, offset);
					offset += 2;
					sm.flags[i] = packet[offset];
					offset++;
				}
				return true;
			}
		}
		catch (Exception ex)
		{
			result = false;
			ex.printStackTrace();
		}
		return result;
	}
	
	private static boolean parseStringReply(QqFrame m, byte[] body)
	{
		try
		{
			StringReply sm = (StringReply)m;
			// Fixed prefix: kind at 0, id at 1..4, flag at 5, name length at 6, name from 8, then
			// the entry count byte.
			sm.kind = body[0];
			sm.id = ByteUtil.readInt(body, 1);
			sm.flag = body[5];
			sm.nameLen = ByteUtil.readShort(body, 6);
			byte[] nameBytes = new byte[sm.nameLen];
			ByteUtil.readBytes(body, 8, nameBytes, sm.nameLen);
			sm.name = ByteUtil.decodeString(nameBytes);
			int offset = 8 + sm.nameLen;
			sm.entryCount = body[offset];
			offset++;
			if (sm.entryCount > 0)
			{
				sm.entryNames = new String[sm.entryCount];
				sm.entryTypes = new byte[sm.entryCount];
				sm.entryStates = new byte[sm.entryCount];
				byte[] entryBytes = new byte[40];
				int i = 0;
				// Each entry is a 40-byte name, a type byte and a state byte; the loop's own
				// offset++ accounts for the state byte, so an entry takes 42 bytes. Example: name
				// length 3 puts the count at 11 and the first entry at 12..53. The loop stops
				// early when fewer than 42 bytes remain.
				for (; i < sm.entryCount && offset + 40 + 2 <= body.length; offset++, i++)
				{
					ByteUtil.readBytes(body, offset, entryBytes, 40);
					sm.entryNames[i] = ByteUtil.decodeString(entryBytes);
					offset += 40;
					sm.entryTypes[i] = body[offset];
					offset++;
					sm.entryStates[i] = body[offset];
				}
			}
			// The member count follows the entries; each member takes 6 bytes (id, type, state,
			// with the state step again in the loop header) and the loop stops when fewer than 6
			// bytes remain. A count byte of 0x80 or more is negative and skips the section.
			sm.memberCount = body[offset];
			offset++;
			if (sm.memberCount > 0)
			{
				sm.memberIds = new long[sm.memberCount];
				sm.memberTypes = new byte[sm.memberCount];
				sm.memberStates = new byte[sm.memberCount];
				int i = 0;
				for (; i < sm.memberCount && offset + 6 <= body.length; offset++, i++)
				{
					sm.memberIds[i] = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.memberTypes[i] = body[offset];
					offset++;
					sm.memberStates[i] = body[offset];
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private GroupReply parseGroupReply(QqFrame m, byte[] body)
	{
		boolean parsed = false;
		try
		{
			// A new GroupReply is built instead of filling m; the header fields of m are copied
			// into it at the end, together with the type byte at 0 and the result code at 1.
			GroupReply record = new GroupReply();
			byte type = body[0];
			byte code = body[1];
			// A non-zero result code turns every byte after the first two into the message text,
			// whatever the type.
			if (code != 0)
			{
				int len = body.length - 1 - 1;
				byte[] buf = new byte[len];
				ByteUtil.readBytes(body, 2, buf, len);
				record.message = ByteUtil.decodeString(buf);
				parsed = true;
			}
			else
			{
				switch (type)
				{
					// These types succeed as a plain GroupReply; any type not listed here or below
					// returns null.
					case 2:
					case 3:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 13:
					case 14:
					case 15:
					case 16:
					case 18:
					case 21:
					case 23:
					case 26:
						break;
					case 4:
					{
						GroupInfoReply detail = new GroupInfoReply();
						record = detail;
						if (detail.resultCode == 0)
						{
							// Type 4: group id at 2, owner at 6, kind at 10, time at 11, bytes
							// 15..23 skipped, title length at 24 with the title from 26, then a
							// 2-byte code and length-prefixed content and extra.
							detail.groupId = ByteUtil.readInt(body, 2);
							detail.ownerId = ByteUtil.readInt(body, 6);
							detail.kind = body[10];
							detail.time = ByteUtil.readInt(body, 11);
							detail.titleLen = ByteUtil.readShort(body, 24);
							byte[] titleBytes = new byte[detail.titleLen];
							ByteUtil.readBytes(body, 26, titleBytes, detail.titleLen);
							detail.title = ByteUtil.decodeString(titleBytes);
							int offset = 26 + detail.titleLen;
							detail.code = ByteUtil.readShort(body, offset);
							offset += 2;
							detail.contentLen = ByteUtil.readShort(body, offset);
							offset += 2;
							byte[] contentBytes = new byte[detail.contentLen];
							ByteUtil.readBytes(body, offset, contentBytes, detail.contentLen);
							detail.content = ByteUtil.decodeString(contentBytes);
							offset += detail.contentLen;
							detail.extraLen = ByteUtil.readShort(body, offset);
							offset += 2;
							byte[] extraBytes = new byte[detail.extraLen];
							ByteUtil.readBytes(body, offset, extraBytes, detail.extraLen);
							detail.extra = ByteUtil.decodeString(extraBytes);
							offset += detail.extraLen;
							int count = 0;
							int scan = offset;
							// The rest is 5-byte entries (id and state byte) up to the end; the
							// count rounds up, so a trailing partial entry throws and the reply
							// becomes null.
							while (scan < body.length)
							{
								scan += 4;
								scan++;
								count++;
							}
							detail.ids = new long[count];
							detail.states = new byte[count];
							int idx = 0;
							while (offset < body.length)
							{
								detail.ids[idx] = ByteUtil.readInt(body, offset);
								offset += 4;
								detail.states[idx] = body[offset];
								offset++;
								idx++;
							}
						}
						parsed = true;
						break;
					}
					case 11:
					{
						IdListRecord idList = new IdListRecord();
						record = idList;
						int offset = 2;
						if (idList.resultCode == 0)
						{
							// Type 11: group id at 2, byte 6 skipped, then 4-byte ids from 7 to
							// the end. Example: a 19-byte body gives 3 ids.
							idList.groupId = ByteUtil.readInt(body, 2);
							offset += 4;
							offset++;
							int count = 0;
							int scan = 7;
							while (scan < body.length)
							{
								scan += 4;
								count++;
							}
							idList.ids = new long[count];
							int idx = 0;
							while (offset < body.length)
							{
								idList.ids[idx] = ByteUtil.readInt(body, offset);
								offset += 4;
								idx++;
							}
						}
						parsed = true;
						break;
					}
					case 12:
					{
						EntryListRecord entries = new EntryListRecord();
						record = entries;
						int offset = 2;
						if (entries.resultCode == 0)
						{
							// Type 12 entries from offset 6 are id (4), face (2), type, state, a
							// 2-byte name length, the name and a 4-byte time, 14 bytes plus the
							// name. Example: a 6-byte name gives a 20-byte entry. The counting
							// pass jumps 8 bytes to reach the name length.
							entries.groupId = ByteUtil.readInt(body, 2);
							offset += 4;
							int count = 0;
							int scan = 6;
							while (scan < body.length)
							{
								scan += 8;
								short nameLen = ByteUtil.readShort(body, scan);
								scan += 2;
								scan += nameLen;
								scan += 4;
								count++;
							}
							entries.ids = new long[count];
							entries.faces = new short[count];
							entries.types = new byte[count];
							entries.states = new byte[count];
							entries.nameLengths = new short[count];
							entries.names = new String[count];
							entries.times = new long[count];
							for (int i = 0; i < count; i++)
							{
								entries.ids[i] = ByteUtil.readInt(body, offset);
								offset += 4;
								entries.faces[i] = ByteUtil.readShort(body, offset);
								offset += 2;
								entries.types[i] = body[offset];
								offset++;
								entries.states[i] = body[offset];
								offset++;
								entries.nameLengths[i] = ByteUtil.readShort(body, offset);
								offset += 2;
								byte[] nameBytes = new byte[entries.nameLengths[i]];
								ByteUtil.readBytes(body, offset, nameBytes, entries.nameLengths[i]);
								entries.names[i] = ByteUtil.decodeString(nameBytes);
								offset += entries.nameLengths[i];
								entries.times[i] = ByteUtil.readInt(body, offset);
								offset += 4;
							}
						}
						parsed = true;
						break;
					}
					default:
						parsed = false;
						break;
				}
			}
			if (!parsed)
			{
				return null;
			}
			// Header fields are copied by hand because record is a fresh object, not the frame the
			// header was read into.
			record.packetLength = m.packetLength;
			record.protocolVersion = m.protocolVersion;
			record.command = m.command;
			record.seq = m.seq;
			record.userId = m.userId;
			record.status = m.status;
			record.resultCode = code;
			record.type = type;
			return record;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	private boolean parseTextIm(QqFrame m, byte[] body)
	{
		boolean result;
		try
		{
			TextImPacket sm = (TextImPacket)m;
			// The IM header covers offsets 6..45; bytes 46..49 are not read and the mode byte is
			// at 50.
			readImHeader(sm, body);
			sm.mode = body[50];
			// Every mode except 5 decodes all bytes from 51 to the end as content; mode 5 leaves
			// content unset.
			if (sm.mode != 5)
			{
				int len = body.length - 51;
				byte[] contentBytes = new byte[len];
				ByteUtil.copyRange(contentBytes, 0, body, 51, len);
				sm.content = ByteUtil.decodeString(contentBytes);
			}
			result = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public static int readEntry(PictureEntry entry, byte[] data)
	{
		// Fixed 46-byte layout read from offset 0: id, bytes 4..5 skipped, type, flag, size,
		// offset, a 16-byte hash at 16, width, height, time, code and extra at 42. The return
		// value is the number of bytes consumed.
		entry.id = ByteUtil.readInt(data, 0);
		entry.type = data[6];
		entry.flag = data[7];
		entry.size = ByteUtil.readInt(data, 8);
		entry.offset = ByteUtil.readInt(data, 12);
		ByteUtil.copyRange(entry.hash, 0, data, 16, 16);
		entry.width = ByteUtil.readShort(data, 32);
		entry.height = ByteUtil.readShort(data, 34);
		entry.time = ByteUtil.readInt(data, 36);
		entry.code = ByteUtil.readShort(data, 40);
		entry.extra = ByteUtil.readInt(data, 42);
		return 46;
	}
	
	private static boolean parseUserListReply(QqFrame m, byte[] body)
	{
		boolean result = false;
		UserListReply sm = (UserListReply)m;
		try
		{
			// A null or empty body fails immediately; any exception during reading also leaves
			// result false.
			if (body == null || body.length < 1)
			{
				return false;
			}
			int offset = 0;
			// Entries are id (4), a length-prefixed name, a length-prefixed remark and a 2-byte
			// state. Example: a 4-byte name and no remark make a 14-byte entry. Zero-length
			// strings stay null.
			sm.count = ByteUtil.readShort(body, 0);
			offset += 2;
			if (sm.count > 0)
			{
				sm.ids = new long[sm.count];
				sm.nameLengths = new short[sm.count];
				sm.names = new String[sm.count];
				sm.remarkLengths = new short[sm.count];
				sm.remarks = new String[sm.count];
				sm.states = new short[sm.count];
				for (int i = 0; i < sm.count; i++)
				{
					sm.ids[i] = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.nameLengths[i] = ByteUtil.readShort(body, offset);
					offset += 2;
					if (sm.nameLengths[i] > 0)
					{
						byte[] nameBytes = new byte[sm.nameLengths[i]];
						ByteUtil.readBytes(body, offset, nameBytes, sm.nameLengths[i]);
						sm.names[i] = ByteUtil.decodeString(nameBytes);
						offset += sm.nameLengths[i];
					}
					sm.remarkLengths[i] = ByteUtil.readShort(body, offset);
					offset += 2;
					if (sm.remarkLengths[i] > 0)
					{
						byte[] remarkBytes = new byte[sm.remarkLengths[i]];
						ByteUtil.readBytes(body, offset, remarkBytes, sm.remarkLengths[i]);
						sm.remarks[i] = ByteUtil.decodeString(remarkBytes);
						offset += sm.remarkLengths[i];
					}
					sm.states[i] = ByteUtil.readShort(body, offset);
					offset += 2;
				}
			}
			result = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	private static boolean parseProfileRecord(QqFrame m, byte[] body)
	{
		try
		{
			int offset = 0;
			ProfileRecord sm = (ProfileRecord)m;
			// Bytes 0..3 are skipped, the type is a short at 4, byte 6 is skipped and the result
			// code is at 7; every non-exception path returns true.
			offset += 4;
			sm.type = ByteUtil.readShort(body, 4);
			offset += 2;
			offset++;
			if (sm.type == 12)
			{
				sm.resultCode = body[7];
				offset++;
				if (sm.resultCode == 0)
				{
					// Type 12 with code 0: a count at 8, then 5-byte entries (id and state) from
					// 10.
					sm.count = ByteUtil.readShort(body, 8);
					offset += 2;
					sm.ids = new long[sm.count];
					sm.states = new byte[sm.count];
					for (int i = 0; i < sm.count; i++)
					{
						sm.ids[i] = ByteUtil.readInt(body, offset);
						offset += 4;
						sm.states[i] = body[offset];
						offset++;
					}
					return true;
				}
				if (sm.resultCode == 1)
				{
					// With code 1 the text length is at 12 and text from 14; it is decoded and
					// trimmed but not stored.
					sm.textLen = ByteUtil.readShort(body, 12);
					if (sm.textLen > 0)
					{
						byte[] textBytes = new byte[sm.textLen];
						ByteUtil.readBytes(body, 14, textBytes, sm.textLen);
						ByteUtil.decodeString(textBytes).trim();
					}
				}
			}
			else if (sm.type == 1)
			{
				sm.resultCode = body[7];
				offset++;
				if (sm.resultCode == 0)
				{
					// Type 1 with code 0: each item is a 2-byte code, 8 skipped bytes, a one-byte
					// length and that many skipped bytes.
					sm.itemCount = ByteUtil.readShort(body, 8);
					offset += 2;
					if (sm.itemCount > 0)
					{
						sm.itemCodes = new short[sm.itemCount];
						for (int i = 0; i < sm.itemCount; i++)
						{
							sm.itemCodes[i] = ByteUtil.readShort(body, offset);
							offset += 2;
							offset += 4;
							offset += 4;
							byte skip = body[offset];
							offset++;
							offset += skip;
						}
						return true;
					}
				}
				else if (sm.resultCode == 1)
				{
					sm.textLen = ByteUtil.readShort(body, 12);
					if (sm.textLen > 0)
					{
						byte[] textBytes = new byte[sm.textLen];
						ByteUtil.readBytes(body, 14, textBytes, sm.textLen);
						ByteUtil.decodeString(textBytes).trim();
					}
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	// 把 old 的前 n 项复制到更大的 larger 里
	private static Object grow(Object old, Object larger, int n)
	{
		// System.arraycopy works for any array type passed as Object; a null old array simply
		// returns larger. The element types of old and larger must match, or arraycopy throws
		// ArrayStoreException.
		if (old != null)
		{
			System.arraycopy(old, 0, larger, 0, n);
		}
		return larger;
	}
	
	private static boolean parseGroupListReply(QqFrame m, byte[] body)
	{
		boolean result;
		try
		{
			GroupListReply sm = (GroupListReply)m;
			int offset = 0;
			// Layout: a type short at 0, a version byte at 2 that must be 1 or the reply fails,
			// bytes 3..6 skipped, and the result code at 7.
			sm.type = ByteUtil.readShort(body, 0);
			offset += 2;
			sm.version = body[2];
			offset++;
			if (sm.version != 1)
			{
				return false;
			}
			offset += 4;
			sm.resultCode = body[7];
			offset++;
			switch (sm.type)
			{
				case 6:
				{
					if (sm.resultCode == 0)
					{
						// The group count byte is signed, so 0x80 and up reads as negative and no
						// groups are read.
						sm.groupCount = body[8];
						offset++;
						if (sm.groupCount > 0)
						{
							sm.groupIds = new long[sm.groupCount];
							sm.ownerIds = new long[sm.groupCount];
							sm.memberCounts = new short[sm.groupCount];
							for (int i = 0; i < sm.groupCount; i++)
							{
								sm.groupIds[i] = ByteUtil.readInt(body, offset);
								offset += 4;
								sm.ownerIds[i] = ByteUtil.readInt(body, offset);
								offset += 4;
								sm.memberCounts[i] = ByteUtil.readShort(body, offset);
								offset += 2;
								if (sm.memberCounts[i] > 0)
								{
									// 各群成员依次接在前面群的成员之后
									int base = sm.memberIds == null ? 0 : sm.memberIds.length;
									// All four member arrays grow by the same amount from the same
									// base, so their lengths stay equal. Example: a first group of
									// 2 members fills indices 0..1, and a second group of 3 grows
									// them to 5 and fills 2..4.
									sm.memberRoles = (byte[]) grow(sm.memberRoles, new byte[base + sm.memberCounts[i]], base);
									byte[] nameLens = new byte[sm.memberCounts[i]];
									sm.memberNames = (String[]) grow(sm.memberNames, new String[base + sm.memberCounts[i]], base);
									sm.memberIds = (long[]) grow(sm.memberIds, new long[base + sm.memberCounts[i]], base);
									sm.memberStates = (byte[]) grow(sm.memberStates, new byte[base + sm.memberCounts[i]], base);
									for (int j = 0; j < sm.memberCounts[i]; j++)
									{
										sm.memberRoles[base + j] = body[offset];
										offset++;
										// Member record: role byte, one-byte name length, the
										// name, a 4-byte id and a state byte; a name length of 0
										// or less leaves that name null.
										nameLens[j] = body[offset];
										offset++;
										if (nameLens[j] > 0)
										{
											byte[] nameBytes = new byte[nameLens[j]];
											ByteUtil.readBytes(body, offset, nameBytes, nameLens[j]);
											offset += nameLens[j];
											sm.memberNames[base + j] = ByteUtil.decodeString(nameBytes);
										}
										sm.memberIds[base + j] = ByteUtil.readInt(body, offset);
										offset += 4;
										sm.memberStates[base + j] = body[offset];
										offset++;
									}
								}
							}
						}
						// After the groups come a length-prefixed extra string and a 4-byte
						// timestamp.
						short extraLen = ByteUtil.readShort(body, offset);
						offset += 2;
						if (extraLen > 0)
						{
							byte[] extraBytes = new byte[extraLen];
							ByteUtil.readBytes(body, offset, extraBytes, extraLen);
							offset += extraLen;
							sm.extra = ByteUtil.decodeString(extraBytes);
						}
						sm.timestamp = ByteUtil.readInt(body, offset);
						break;
					}
					short textLen;
					// With code 1 the text length is at 12 and the text from 14; it is decoded and
					// dropped. Types other than 6 succeed with only the prefix read.
					if (sm.resultCode == 1 && (textLen = ByteUtil.readShort(body, 12)) > 0)
					{
						byte[] textBytes = new byte[textLen];
						ByteUtil.readBytes(body, 14, textBytes, textLen);
						ByteUtil.decodeString(textBytes);
					}
					break;
				}
				default:
					break;
			}
			result = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			result = false;
		}
		return result;
	}
	
	private static boolean parseFriendReply(QqFrame m, byte[] body)
	{
		try
		{
			int offset = 0;
			FriendReply sm = (FriendReply)m;
			offset++;
			offset += 4;
			// Bytes 0..4 are skipped and the result code is at 5; any non-zero code returns false,
			// so parseReply returns null.
			sm.resultCode = body[5];
			offset++;
			if (sm.resultCode == 0)
			{
				offset += 4;
				// Bytes 6..9 are skipped; the count is at 10 and 5-byte entries (id and state)
				// start at 12.
				sm.count = ByteUtil.readShort(body, 10);
				offset += 2;
				sm.ids = new long[sm.count];
				sm.states = new byte[sm.count];
				for (int i = 0; i < sm.count; i++)
				{
					sm.ids[i] = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.states[i] = body[offset];
					offset++;
				}
				return true;
			}
			return false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseRecordBlock(QqFrame m, byte[] body)
	{
		try
		{
			int offset = 0;
			RecordBlock sm = (RecordBlock)m;
			sm.kind = body[0];
			offset++;
			sm.count = ByteUtil.readShort(body, 1);
			offset += 2;
			// Arrays are sized from the count before the kind is checked, so kinds other than 1
			// and 2 return arrays left at their defaults; a negative count throws and the reply
			// fails.
			sm.types = new byte[sm.count];
			sm.states = new byte[sm.count];
			sm.ids = new long[sm.count];
			sm.values = new long[sm.count];
			if (sm.kind == 1)
			{
				// Kind 1 entries are 10 bytes: type, state, id and value. Kind 2 entries are 5
				// bytes: id and state.
				for (int i = 0; i < sm.count; i++)
				{
					sm.types[i] = body[offset];
					offset++;
					sm.states[i] = body[offset];
					offset++;
					sm.ids[i] = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.values[i] = ByteUtil.readInt(body, offset);
					offset += 4;
				}
				return true;
			}
			if (sm.kind == 2)
			{
				for (int i = 0; i < sm.count; i++)
				{
					sm.ids[i] = ByteUtil.readInt(body, offset);
					offset += 4;
					sm.states[i] = body[offset];
					offset++;
				}
				return true;
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseMediaRecord(QqFrame m, byte[] body)
	{
		try
		{
			int offset = 0;
			MediaRecord sm = (MediaRecord)m;
			sm.count = body[0];
			offset++;
			sm.types = new byte[sm.count];
			sm.lengths = new short[sm.count];
			sm.values = new long[sm.count];
			if (sm.count < 1)
			{
				return true;
			}
			for (int i = 0; i < sm.count; i++)
			{
				sm.types[i] = body[offset];
				offset++;
				sm.lengths[i] = ByteUtil.readShort(body, offset);
				offset += 2;
				// The value width follows the length field: 1, 2 or 4 bytes. For any other length
				// the value stays 0 and offset does not move past those bytes, so the next item
				// starts reading where they begin.
				switch (sm.lengths[i])
				{
					case 1:
						sm.values[i] = body[offset];
						offset++;
						break;
					case 2:
						sm.values[i] = ByteUtil.readShort(body, offset);
						offset += 2;
						break;
					case 4:
						sm.values[i] = ByteUtil.readInt(body, offset);
						offset += 4;
						break;
					default:
						break;
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	public final byte[] buildFlagPacket(long userId, short seq, byte flag, long selfid)
	{
		// Body is the flag byte and the 4-byte selfid, sent as command 136.
		byte[] buf = new byte[5];
		buf[0] = flag;
		ByteUtil.writeInt(buf, 1, selfid);
		return buildFrame(userId, seq, (short) 136, 5, buf);
	}
	
	private static boolean parseTextReply(QqFrame m, byte[] body)
	{
		try
		{
			TextReply sm = (TextReply)m;
			sm.kind = body[0];
			if (sm.kind != 0)
			{
				// Kinds 1 through 6 treat every byte after the first as trimmed error text; kind 0
				// and other kinds succeed with no text.
				if (sm.kind >= 1 && sm.kind <= 6)
				{
					int len = body.length - 1;
					byte[] textBytes = new byte[len];
					ByteUtil.readBytes(body, 1, textBytes, len);
					sm.errorText = ByteUtil.decodeString(textBytes).trim();
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseSubReplyA(QqFrame m, byte[] body)
	{
		try
		{
			PingMessage sm = (PingMessage)m;
			// Result byte at 0 and a 4-byte value at 1..4.
			sm.result = body[0];
			sm.value = ByteUtil.readInt(body, 1);
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseSubReplyB(QqFrame m, byte[] body)
	{
		try
		{
			PingMessage sm = (PingMessage)m;
			// Only the count byte at 0 is read.
			sm.count = body[0];
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static boolean parseSubReplyC(QqFrame m, byte[] body)
	{
		try
		{
			PingMessage sm = (PingMessage)m;
			int offset = 0;
			sm.result = body[0];
			offset++;
			if (sm.result == 0)
			{
				// A result of 0 carries a count byte at 1 and then type-length-value entries; a
				// type 1 entry of exactly 40 bytes fills token (32), firstTag (4) and secondTag
				// (4), and every other entry is skipped by its length. Example: an entry of type 2
				// and length 3 at 2..7 puts the next type at 8, its length at 9..10 and a 40-byte
				// value at 11..50.
				byte count = body[1];
				offset++;
				if (count > 0)
				{
					for (int i = 0; i < count; i++)
					{
						byte type = body[offset];
						offset++;
						short len = ByteUtil.readShort(body, offset);
						offset += 2;
						if (type == 1)
						{
							if (len == 40)
							{
								sm.token = new byte[32];
								ByteUtil.readBytes(body, offset, sm.token, 32);
								offset += 32;
								sm.firstTag = new byte[4];
								ByteUtil.readBytes(body, offset, sm.firstTag, 4);
								offset += 4;
								sm.secondTag = new byte[4];
								ByteUtil.readBytes(body, offset, sm.secondTag, 4);
								offset += 4;
							}
							else
							{
								offset += len;
							}
						}
						else
						{
							offset += len;
						}
					}
					return true;
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
}
