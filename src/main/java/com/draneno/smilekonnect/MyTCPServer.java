/*
 * Serves one TCP connection at a time and answers framed binary requests about the configuration
 * files in AppManager.config_files. run reads a frame. tcpGetData parses its nested
 * indicator-length-value fields into this thread's fields and the static ReturnedDataFrom56 list,
 * then returns the command byte. formResponse builds the reply for that byte: 0x53 lists file
 * metadata, 0x54 sends a file chunk, 0x56 compares the client's checksums with local ones, and
 * 0x55 reports completion through the finish callback. Constructing MyTCPServer opens the
 * listening socket, start may run the loop only once, and close ends it.
 */
package com.draneno.smilekonnect;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.draneno.classfile.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MyTCPServer {

	/**
	 * Static, so every MyTCPServer shares the context from the most recent constructor call.
	 */
	static Context context;
	/**
	 * Static flag shared by all threads. start and setRequestUpdate set it, the 0x56 and 0x55
	 * replies read it, and the 0x55 finish callback path clears it.
	 */
	static boolean request_update;
	TCPServerThread serverThread;
	/**
	 * Creating the thread opens the listening socket here, before start is called.
	 */
	public MyTCPServer(Context activity){
		context = activity;
		serverThread = new TCPServerThread();
	}

	/**
	 * Thread.start may run only once, so calling this twice on one instance throws
	 * IllegalThreadStateException.
	 */
	public TCPServerThread start(boolean _request_update){	
		request_update = _request_update;
		serverThread.start();
		return serverThread;
	}

	/**
	 * tcpGetData fills this from a 0x56 request, with one Config per listed file indexed by
	 * serial, and replaces it with a new list at the start of each 0x56 parse. formResponse
	 * compares it against AppManager.config_files.
	 */
	public static ArrayList<Config> ReturnedDataFrom56 = new ArrayList<Config>();

	public static class TCPServerThread extends Thread {

		private ServerSocket server = null;
		private Socket socket = null;
		/**
		 * Set while parsing a 0x54 request and read by formResponse for the same request; the
		 * values stay in place between connections.
		 */
		public String upload_filename = "";
		public String model_name = "";
		public int pointer_position = 0;
		updateAlertCallBack updateAlertCallBack = null;
		updateFinishCallBack updateFinishCallBack = null;
		/**
		 * Prepended to every reply frame.
		 */
		byte[] header = new byte[]{};

		/**
		 * port is a final field with a constant initializer, so this reads 55556 even though it is
		 * declared later. If binding fails, server stays null and run returns at once.
		 */
		public TCPServerThread(){
			try {
				server = new ServerSocket(port);
			} catch (IOException e) {}
		}

		public void setUpdateFinishCallBack(updateFinishCallBack callBack){
			this.updateFinishCallBack = callBack;
		}
		public void setUpdateAlertCallBack(updateAlertCallBack callBack){
			this.updateAlertCallBack = callBack;
		}
		public void setRequestUpdate(boolean _request_update){
			request_update = _request_update;
		}

		public interface updateAlertCallBack{
			public void onUpdateAlertCallBack();
		}
		public interface updateFinishCallBack{
			public void onUpdateFinishCallBack(boolean _requestUpdate);
		}

		/**
		 * Drops one leading slash, which InetAddress.toString puts before the numeric address when
		 * there is no host name; an empty string makes substring throw.
		 */
		private String getsite(String address){
			if( address.substring(0, 1).equals("/") ){
				address = address.substring(1);
			}
			return address;
		}

		/**
		 * Closing the server socket makes a blocked accept in run throw, and the loop then exits
		 * because isClosed is true.
		 */
		public void close(){
			try {
				if( socket != null ){
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if( server != null ){
					server.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}


		}

		final int port  = 55556;
		@Override
		public void run() {
			// Connections are handled one after another, so a slow client holds up every other
			// client until its socket closes.
			while(server != null){
				try {

					Log.i("", "tcp.server.waiting=" + System.currentTimeMillis());
					socket = server.accept();
					getsite( socket.getInetAddress().toString() );
					InputStream fromClient = socket.getInputStream();
					// A single read fills at most 2048 bytes and may return less than the client
					// sent; the unfilled part of the buffer stays zero.
					byte[] entireServerRequest = new byte[2048];
					fromClient.read( entireServerRequest );
					Log.i("", "tcp.server.receive=" + Home.bytesToHex(entireServerRequest));

					if( entireServerRequest.length >= 6){
						byte[] serverHeader = getSubByteArray( entireServerRequest, 0, 6 );
						if( Home.bytesToHex( serverHeader ).equals( "" ) ){
							// The frame is 6 header bytes, a 2-byte big-endian content length,
							// then the content. Length bytes 0x00 0x10 give content_end 6+2+16 =
							// 24, so the content is bytes 8 to 23.
							int content_end = 6 + 2 + (int) byteArrayHexToLong(getSubByteArray( entireServerRequest, 6, 6+2 ) );
							// A declared length that overruns the buffer gets no reply.
							if( content_end <= entireServerRequest.length ){
								byte[] serverContent = getSubByteArray( entireServerRequest, 6 + 2, content_end );
								// Parsing starts at the top level with command 0 and serial 0.
								// formResponse returns null for any byte that is not a known
								// command, so content that fails to parse is not answered.
								byte[] response_back = formResponse( tcpGetData( serverContent , (byte) 0x00 , 0) );
								if( response_back != null){
									OutputStream sdout = socket.getOutputStream();
									try{
										Log.i("", "tcp.server.send=" + Home.bytesToHex(response_back));
										sdout.write(response_back);
									}catch(Exception ex){
									}
								}
							}
						}
					}
					// Closed after each request, so one connection carries exactly one request and
					// at most one reply.
					socket.close();


				} catch (IOException e1) {
					Log.i("", "tcp.server.error=" + e1);
					// Other I/O errors end only this connection; the loop keeps accepting.
					if( server.isClosed() ){
						break;
					}
				}
			}
		}

		/**
		 * Concatenates the arrays in list order into one new array of their total length.
		 */
		private byte[] joinByte(ArrayList<byte[]> array){
			int len = 0;
			for( byte[] b : array){
				len+=b.length;
			}
			byte[] result = new byte[len];
			int n = 0;
			for( byte[] b : array){
				for( byte bb : b){
					result[n] = bb;
					n++;
				}
			}
			return result;
		}
		
		/**
		 * Hashes the string's bytes in the default charset with the algorithm passed to
		 * getInstance. It left-pads the hex with zeros to 32 digits because
		 * BigInteger.toString(16) drops leading zeros, so a digest starting with byte 0x0A would
		 * otherwise begin with "a". Returns null on NoSuchAlgorithmException.
		 */
		public static String convertPassMd5(String pass){
			String password = null;
	        MessageDigest mdEnc;
	        try {
	            mdEnc = MessageDigest.getInstance("");
	            mdEnc.update(pass.getBytes());
	            String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
	            while ( md5.length() < 32 ) {
	                md5 = "0"+md5;
	            }
	            password = md5;
	        } catch (NoSuchAlgorithmException e1) {
	            e1.printStackTrace();
	        }
	        return password;
	    }

		/**
		 * Each piece is inserted at index 0, so pieces appear in the reverse of the order they
		 * were added and header, added last, comes first. Every known command gets an envelope of
		 * header, a 2-byte length, the command byte, then a length-prefixed body; any other byte
		 * gives null.
		 */
		public byte[] formResponse(byte send_header){
			if( send_header == 0x53){

				/*
				 - File Name [char]
				 - File Version [char]
				 - File Path [char]
				 - File Size [integer]
				 - File Permission [integer]
				 - MD5 [char]
				 * */
				ArrayList<byte[]> out = new ArrayList<byte[]>();

				// Walks the files from last to first while inserting at the front, so the reply
				// lists them in config_files order. Each file becomes six fields of tag, length
				// and value, which read name, version, path, size, permission, then the uppercase
				// hash of the content.
				for( int i = AppManager.config_files.size() - 1 ; i >= 0; i-- ){
					byte fileName[] = AppManager.convertToMd5(AppManager.config_files.get(i).getContent()).toUpperCase().getBytes();
					out.add( 0, fileName );
					out.add( 0, getLengthToByteArray( fileName.length  ));
					out.add( 0, new byte[]{} );
					byte fileChmod[];
					// filechmod parsed as a decimal integer becomes its minimal big-endian bytes;
					// if parsing or conversion throws, the raw string bytes are used instead.
					try{
						fileChmod = getIntegerToByteArray( Integer.valueOf( AppManager.config_files.get(i).filechmod ));
					}catch( Exception e ){
						fileChmod = AppManager.config_files.get(i).filechmod.getBytes();
					}
					// Left-pads with zero bytes to 4. A value of 4 or more bytes is left as is,
					// because len2 is then zero or negative.
					int len2 = 4 - fileChmod.length;
					ArrayList<byte[]> a2 = new ArrayList<byte[]>();
					a2.add(fileChmod);
					for( int j = 0; j < len2; j ++){
						a2.add(0 , new byte[]{ (byte) 0x0 } );
					}
					byte[] a2b = joinByte(a2);
					out.add( 0, a2b );
					out.add( 0, getLengthToByteArray( a2b.length  ) );
					out.add( 0, new byte[]{} );
					byte fileSize[];
					try{
						// Empty content makes getIntegerToByteArray throw, so the filesize string
						// bytes are used instead.
						fileSize = getIntegerToByteArray( AppManager.config_files.get(i).getContent().length );
					}catch( Exception e ){
						fileSize = AppManager.config_files.get(i).filesize.getBytes();
					}

					int len = 4 - fileSize.length;
					ArrayList<byte[]> strings = new ArrayList<byte[]>();
					strings.add(fileSize);
					for( int j = 0; j < len; j ++){
						strings.add(0 , new byte[]{ (byte) 0x0 } );
					}
					byte[] fileSize2 = joinByte(strings);
					out.add( 0, fileSize2 );
					out.add( 0, getLengthToByteArray( fileSize2.length ) );
					out.add( 0, new byte[]{} );
					byte filePath[] = AppManager.config_files.get(i).filepath.getBytes();
					out.add( 0, filePath );
					out.add( 0, getLengthToByteArray( filePath.length ) );
					out.add( 0, new byte[]{} );
					byte fileVersion[] = AppManager.config_files.get(i).fileversion.getBytes();
					out.add( 0, fileVersion );
					out.add( 0, getLengthToByteArray( fileVersion.length ) );
					out.add( 0, new byte[]{} );
					byte fileName2[] = AppManager.config_files.get(i).filename.getBytes();
					out.add( 0, fileName2 );
					out.add( 0, getLengthToByteArray( fileName2.length ));
					out.add( 0, new byte[]{} );

					int len3 = 0;
					// The 18 entries at the front are the six three-entry fields just added for
					// this file, so len3 is this record's byte length before its own length and
					// tag are prepended.
					for( int j = 0; j < 9*2; j ++){
						len3 += out.get(j).length;
					}
					out.add( 0, getLengthToByteArray( len3 ));
					out.add( 0, new byte[]{} );
				}
				
				// The body is the length of all records, two tag entries, then a length covering
				// those entries and the records.
				out.add( 0, getLengthToByteArray( getAllByteLength( out ) ) );
				out.add( 0, new byte[]{  } );
				out.add( 0, new byte[]{  } );
				out.add( 0, getLengthToByteArray( getAllByteLength( out ) ) );
				out.add( 0, new byte[]{ send_header } );
				// This length counts the command byte and everything after it, in big-endian
				// order: 300 bytes gives 1 and 44. Totals above 65535 lose their high bits.
				out.add( 0, new byte[]{ (byte) (getAllByteLength( out ) / 256),(byte) (getAllByteLength( out ) % 256) } );
				out.add( 0, header );

				return joinByte(out);
			}else if( send_header == 0x55){
				ArrayList<byte[]> out = new ArrayList<byte[]>();
				out.add( 0, new byte[]{  } );
				out.add( 0, getLengthToByteArray( getAllByteLength( out ) ) );
				out.add( 0, new byte[]{ send_header } );

				out.add( 0, new byte[]{ (byte) (getAllByteLength( out ) / 256),(byte) (getAllByteLength( out ) % 256) } );
				out.add( 0, header );
				// Passes the current request_update to the listener and then clears it, so only
				// the first 0x55 after a request sees true. Without a listener the flag stays set.
				if( updateFinishCallBack != null){
					updateFinishCallBack.onUpdateFinishCallBack(request_update);
					request_update = false;
				}
				return joinByte(out);
			}else if( send_header == 0x56){
				ArrayList<byte[]> out = new ArrayList<byte[]>();

				Log.i("", "tcp.0x56");
				
				// need_update becomes true when the counts differ, when a received filename has no
				// local match, or when a matched file's checksum differs; the loop stops at the
				// first such file. For example, two local files and one received entry give true
				// without any checksum comparison.
				boolean need_update = false;
				if( ReturnedDataFrom56.size() == AppManager.config_files.size() ){
					for( Config config_from_nuu : ReturnedDataFrom56 ){
						boolean found = false;
						for( Config config_native : AppManager.config_files ){
							if( config_from_nuu.filename.equals(config_native.filename) ){
								found = true;
								Log.i("", "nuu.conf.0x56.filename=" + config_from_nuu.filename + "|" + config_native.filename);
								Log.i("", "" + config_from_nuu.getOriginalmd5() + "|" + config_native.getmd5() );
								if( !config_from_nuu.getOriginalmd5().equals(config_native.getmd5()) ){
									need_update = true;
								}
								break;
							}	
						}
						if( !found ){
							need_update = true;
						}
						
						if( need_update ){
							break;
						}
					}
				}else{
					need_update = true;
				}
				
				
				Log.i("", "debug.0x56=" + request_update);
				Log.i("", "debug.0x56=" + need_update);
				
				// The status entry depends on whether an update was both requested and needed.
				if( request_update && need_update ){
					out.add( 0, new byte[]{  } );
				}else{
					out.add( 0, new byte[]{  } );
				}
				

				out.add( 0, new byte[]{  } );
				out.add( 0, getLengthToByteArray( getAllByteLength( out ) ) );
				out.add( 0, new byte[]{ send_header } );
				out.add( 0, new byte[]{ (byte) (getAllByteLength( out ) / 256),(byte) (getAllByteLength( out ) % 256) } );
				out.add( 0, header );
				
				
				Log.i("", "tcp.server.before.updateAlertCallBack");
				if( request_update ){
					Log.i("", "tcp.server.before.updateAlertCallBack.request_update");
				}
				if( need_update ){
					Log.i("", "tcp.server.before.updateAlertCallBack.need_update");
				}
				// The alert fires only when the files differ and no update was requested.
				if( !request_update && need_update && updateAlertCallBack != null){
					updateAlertCallBack.onUpdateAlertCallBack();
				}
				return joinByte(out);
			}else if( send_header == 0x54){
				ArrayList<byte[]> out = new ArrayList<byte[]>();
				// Searches from the last file. With no name match, the reply carries only the
				// envelope and no data field.
				for( int i = AppManager.config_files.size() - 1 ; i >= 0; i-- ){
					if( upload_filename.equals(AppManager.config_files.get(i).filename) ){
						// send the next chunk of at most 2000 bytes from pointer_position
						int content_length = AppManager.config_files.get(i).getContent().length;
						int start_position = pointer_position;
						// A pointer below zero, including the -1 set for an unparsable hex value,
						// or one past the end is moved to the end and yields an empty chunk. For
						// 4500 bytes of content and pointer 4000, the chunk is bytes 4000 to 4499.
						if( start_position < 0 || start_position > content_length ){
							start_position = content_length;
						}
						int more_position = start_position + 2000;
						if( more_position > content_length ){
							more_position = content_length;
						}
						byte fileContent[] = getSubByteArray( AppManager.config_files.get(i).getContent(), start_position, more_position );
						
						out.add( 0, fileContent );
						out.add( 0, getLengthToByteArray( fileContent.length ) );
						out.add( 0, new byte[]{} );
						break;
					}
				}
				out.add( 0, new byte[]{  } );
				out.add( 0, getLengthToByteArray( getAllByteLength( out ) ) );
				out.add( 0, new byte[]{ send_header } );
				out.add( 0, new byte[]{ (byte) (getAllByteLength( out ) / 256),(byte) (getAllByteLength( out ) % 256) } );
				out.add( 0, header );

				return joinByte(out);
			}else {
				return null;
			}
		}

		/**
		 * Total bytes across all pieces; every length field is computed from this.
		 */
		private int getAllByteLength(ArrayList<byte[]> out){
			int len = 0;
			for( byte[] b : out ){
				len += b.length;
			}
			return len;
		}

		/**
		 * Minimal big-endian bytes of a positive int: the count is floor(log base 256 of value) +
		 * 1, so 300 gives 2 bytes, 1 and 44. For 0 the log is negative infinity, so the array size
		 * is negative and this throws.
		 */
		private byte[] getIntegerToByteArray( int value ){
			double l_temp = Math.log10( value ) / Math.log10( 256 );
			
			int len = (int) Math.floor(l_temp) + 1;
			byte[] b = new byte[len];
			for (int i = b.length - 1; i >= 0; i--) {
				b[i] = (byte) (value % 256);
				value /= 256;
			}
			return b;
		}

		/**
		 * Values up to AppManager.lengthLimit take one byte. Larger ones take a prefix byte of
		 * lengthLimit plus the count of following big-endian bytes, so 300 becomes lengthLimit+2,
		 * 1, 44; tcpGetData reads the same form back.
		 */
		private byte[] getLengthToByteArray( int value ){
			if( value <= AppManager.lengthLimit ){
				byte[] b = new byte[]{
						(byte) value
				};
				return b;
			}else{
				double l_temp = Math.log10( value ) / Math.log10( 256 );
				int len = (int) Math.floor(l_temp) + 1;
				byte[] b = new byte[len+1];
				b[0] = (byte) (AppManager.lengthLimit + len);
				for (int i = b.length - 1; i >= 1; i--) {
					b[i] = (byte) (value % 256);
					value /= 256;
				}
				return b;
			}
		}

		/**
		 * Parses the content as a flat run of fields, then acts on them and recurses into nested
		 * values. send_header is the command in force, and serial is the index of the list item
		 * being filled. A length running past the content aborts the parse and returns send_header
		 * unchanged.
		 */
		private byte tcpGetData( byte[] serverContent , byte send_header , int serial){
			ArrayList<byte[]> out_indicator = new ArrayList<byte[]>();
			ArrayList<byte[]> out_value_byte = new ArrayList<byte[]>();

			// each field: one indicator byte, one length byte (from lengthLimit on, it minus 128 gives the count of following length bytes), then the value
			int hh = 0;
			while( hh != serverContent.length ){
				int position = hh;
				// Fewer than two bytes left cannot hold both an indicator and a length.
				if( position + 2 > serverContent.length ){
					return send_header;
				}
				byte[] serverReceive_backIndicator = getSubByteArray( serverContent, position, position + 1 );
				out_indicator.add( serverReceive_backIndicator );

				int value_start = position + 2;
				int data_length = 0;
				// In the extended form, the length byte minus lengthLimit is the number of
				// following bytes that hold the big-endian data length.
				if( (int) byteArrayHexToLong(getSubByteArray( serverContent, position + 1, position + 2 ) )  >= AppManager.lengthLimit ){
					int length_end = (int) byteArrayHexToLong(getSubByteArray( serverContent, position + 1, position + 2 ) ) - AppManager.lengthLimit + value_start;
					if( length_end < value_start || length_end > serverContent.length ){
						return send_header;
					}
					data_length = (int) byteArrayHexToLong(getSubByteArray( serverContent, value_start, length_end ) );
					value_start = length_end;
				}else{
					data_length = (int) byteArrayHexToLong(getSubByteArray( serverContent, position + 1, position + 2 ) );
				}
				if( data_length < 0 || data_length > serverContent.length - value_start ){
					return send_header;
				}
				// The loop ends only when hh lands exactly on the content length.
				hh = value_start + data_length;
				out_value_byte.add( getSubByteArray( serverContent, value_start, hh ) );
			}

			// Counts only 0xD0 items, so they get serials 0, 1, 2 in order even when other fields
			// sit between them.
			int list_serial = 0;
			for( int h = 0; h < out_indicator.size(); h++ ){
				byte indicator = out_indicator.get(h)[0];

				// The first command indicator at this level decides the result. Every value at
				// this level is then parsed with that command as context and its index as serial,
				// and the indicator is returned without handling later fields in this pass.
				if( indicator == 0x53 || indicator == 0x56 || indicator == 0x54 || indicator == 0x55 ){
					if( indicator == 0x56 ){
						ReturnedDataFrom56 = new ArrayList<Config>();
					}
					Home.bytesToHex( out_value_byte.get(h) );
					for( int i = 0; i < out_value_byte.size(); i ++ ){
						tcpGetData( out_value_byte.get(i) , indicator , i );
					}
					return indicator;
				}

				String str = Home.bytesToHex( out_value_byte.get(h) );
				if( indicator == (byte) 0xF4 ){
					if( !str.equals("01") ){
						str.equals("00");
					}
				}else if( indicator == (byte) 0xD1 ){
					// 0xD1 recurses with its own field index as serial.
					tcpGetData( out_value_byte.get(h) , send_header , h );
				}else if( indicator == (byte) 0xD0 ){
					tcpGetData( out_value_byte.get(h) , send_header , list_serial );
					list_serial++;
				}else if( indicator == (byte) 0xC7 ){
					// 0xC7 holds the filename as hex text. Under 0x56 it is also stored in the
					// list entry for this serial, and the list grows as needed.
					if( send_header == 0x54 ){
						upload_filename = Home.hexToString(str);
					}else if( send_header == 0x56 ){
						upload_filename = Home.hexToString(str);
						ReturnedDataFrom56 = expanse( ReturnedDataFrom56, serial );
						ReturnedDataFrom56.get( serial ).filename = upload_filename;
					}
				}else if( indicator == (byte) 0xC8 ){
					if( send_header == 0x54 ){
						model_name = Home.hexToString(str);
					}
				}else if( indicator == (byte) 0xCB ){
					if( send_header == 0x54 ){
						try{
							// 0xCB is read as a hexadecimal int; a value that does not parse sets
							// -1.
							pointer_position = Integer.valueOf(str, 16);
						}catch( NumberFormatException e ){
							pointer_position = -1;
						}
					}
				}else if( indicator == (byte) 0xCC ){
					// 0xCC stores a checksum for this serial whatever the command; formResponse
					// compares it with getmd5 of the local file.
					ReturnedDataFrom56 = expanse( ReturnedDataFrom56, serial );
					ReturnedDataFrom56.get( serial ).filemd5 = Home.hexToString(str);
				}
			}
			return send_header;
		}

		/**
		 * Appends blank Config entries until index serial exists, then returns the same list.
		 */
		private ArrayList<Config> expanse( ArrayList<Config> ReturnedDataFrom56 , int serial ){
			while( ReturnedDataFrom56.size() <= serial ){
				ReturnedDataFrom56.add( new Config("", "", "", "", "", "", "") );
			}
			return ReturnedDataFrom56;
		}

		/**
		 * Reads the bytes as an unsigned big-endian number: 0x01, 0x2C gives 1*256+44 = 300, and
		 * an empty array gives 0.
		 */
		private long byteArrayHexToLong(byte[] input){
			long sum = 0;
			for( int i = 0; i < input.length ; i++ ){
				sum += byteToInt( input[i] );
				if( i != input.length - 1){
					sum *= 256;
				}
			}
			return sum;
		}

		/**
		 * Copies from start inclusive to end exclusive; an end below start or an index out of
		 * bounds throws.
		 */
		public byte[] getSubByteArray( byte[] array, int start, int end){
			byte[] sub = new byte[end-start];
			for( int i = start; i < end; i++){
				sub[i-start] = array[i];
			}
			return sub;
		}

		/**
		 * Maps a signed byte to 0..255, so -1 becomes 255.
		 */
		public int byteToInt(byte b){
			if( b < 0 ){
				return b + 256;
			}
			return b;
		}

		/**
		 * In the background, starts a MyTCPClient with the stored address, reply bytes, socket and
		 * this thread's port. The setters must be called before execute.
		 */
		public class Task extends AsyncTask<Void, Void, String[]> {

			byte[] response;
			Socket so;
			String InComingAddress;

			String text;

			@Override
			protected void onPostExecute(final String[] ss) {
				super.onPostExecute(ss);


			}

			public void setSocket( Socket _so ){
				this.so = _so;
			}
			public void setAddress( String InComingAddress ){

				this.InComingAddress = InComingAddress;
			}

			public void setByteArray( byte[] response ){

				this.response = response;
			}

			@Override
			protected String[] doInBackground(Void... params) {
				new MyTCPClient( InComingAddress, port , response , so ).start();
				return null;
			}

			protected void setString( String text ){
				this.text = text;
			}
		}


	}
}
